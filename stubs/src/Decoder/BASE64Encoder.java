package Decoder;

import java.util.Base64;

/**
 * Stand-in for the BASE64Encoder of the "Decoder" jar (not served), done with java.util.Base64.
 * encodeBuffer gives the jar's layout: lines of at most 76 characters, each ended by a newline.
 */
public class BASE64Encoder {
	private static final Base64.Encoder LINES = Base64.getMimeEncoder(76, new byte[] { '\n' });

	public String encodeBuffer(byte[] data) {
		String text = LINES.encodeToString(data);
		return text.isEmpty() ? text : text + "\n";
	}
}
