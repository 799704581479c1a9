package Decoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;

/**
 * Stand-in for the BASE64Decoder of the "Decoder" jar (not served), done with java.util.Base64. Line breaks
 * and other characters outside the alphabet are skipped; a malformed text throws IOException as the jar does.
 */
public class BASE64Decoder {

	public byte[] decodeBuffer(InputStream in) throws IOException {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			text.write(buffer, 0, len);
		}
		try {
			return Base64.getMimeDecoder().decode(text.toByteArray());
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
	}
}
