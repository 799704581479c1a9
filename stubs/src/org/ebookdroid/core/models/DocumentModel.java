package org.ebookdroid.core.models;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for EBookDroid's DocumentModel (the PDF renderer, not served): the open document's page count,
 * read from the PDF file's page objects ("/Type /Page"), or else from the largest "/Count" of its page
 * tree. A missing or unreadable file has no pages.
 */
public class DocumentModel {
	private static final byte[] TYPE = "/Type".getBytes();
	private static final byte[] PAGE = "/Page".getBytes();
	private static final byte[] COUNT = "/Count".getBytes();

	private final int pageCount;

	public DocumentModel(String path) {
		pageCount = countPages(path);
	}

	public int getPageCount() {
		return pageCount;
	}

	private static int countPages(String path) {
		byte[] pdf;
		try {
			pdf = read(new File(path));
		} catch (IOException e) {
			return 0;
		}
		int pages = 0;
		int maxCount = 0;
		for (int i = 0; i < pdf.length; i++) {
			if (at(pdf, i, TYPE)) {
				int j = skipSpaces(pdf, i + TYPE.length);
				int end = j + PAGE.length;
				if (at(pdf, j, PAGE) && (end >= pdf.length || !Character.isLetter(pdf[end]))) {
					pages++;
				}
			} else if (at(pdf, i, COUNT)) {
				int count = 0;
				for (int j = skipSpaces(pdf, i + COUNT.length); j < pdf.length && Character.isDigit(pdf[j]); j++) {
					count = count * 10 + (pdf[j] - '0');
				}
				maxCount = Math.max(maxCount, count);
			}
		}
		return pages > 0 ? pages : maxCount;
	}

	private static boolean at(byte[] data, int pos, byte[] word) {
		if (pos + word.length > data.length) {
			return false;
		}
		for (int k = 0; k < word.length; k++) {
			if (data[pos + k] != word[k]) {
				return false;
			}
		}
		return true;
	}

	private static int skipSpaces(byte[] data, int pos) {
		while (pos < data.length && Character.isWhitespace(data[pos])) {
			pos++;
		}
		return pos;
	}

	private static byte[] read(File file) throws IOException {
		byte[] data = new byte[(int) file.length()];
		InputStream in = new FileInputStream(file);
		try {
			int off = 0;
			int len;
			while (off < data.length && (len = in.read(data, off, data.length - off)) != -1) {
				off += len;
			}
		} finally {
			in.close();
		}
		return data;
	}
}
