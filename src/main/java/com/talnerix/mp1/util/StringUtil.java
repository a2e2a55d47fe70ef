package com.talnerix.mp1.util;

public class StringUtil {

	/**
	 * Counts the characters as they take room: a character outside ASCII, such as a Chinese one,
	 * counts 2, any other 1. For example "ab中" counts 4.
	 */
	public static int getCharacterNum(String text) {
		int num = 0;
		for (int i = 0; i < text.length(); i++) {
			num += text.charAt(i) > 0x7F ? 2 : 1;
		}
		return num;
	}
}
