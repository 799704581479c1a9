package com.belterix.cloudclassroom.utils;

import java.io.UnsupportedEncodingException;

/**
 * Pinyin initials of Chinese names: each first-level GB2312 character (those are sorted by their
 * pinyin) becomes the lower-case first letter of its reading; other characters are kept.
 */
public class Hanyu {

	private static final int[] STARTS = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1,
			0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6,
			0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA };
	private static final char[] LETTERS = "abcdefghjklmnopqrstwxyz".toCharArray();

	public String getStringPinYin(String str) {
		StringBuilder sb = new StringBuilder();
		if (str == null) {
			return "";
		}
		for (int i = 0; i < str.length(); i++) {
			sb.append(getFirstLetter(str.charAt(i)));
		}
		return sb.toString();
	}

	private char getFirstLetter(char c) {
		if (c < 0x80) {
			return c;
		}
		try {
			byte[] b = String.valueOf(c).getBytes("GB2312");
			if (b.length == 2) {
				int code = ((b[0] & 0xff) << 8) | (b[1] & 0xff);
				for (int i = 0; i < LETTERS.length; i++) {
					if (code >= STARTS[i] && code < STARTS[i + 1]) {
						return LETTERS[i];
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return c;
	}
}
