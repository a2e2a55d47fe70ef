/*
 * Stand-in for the WeChat SDK's MD5 helper (not served): the file's MD5 as lower-case hex, or
 * null when the file cannot be read.
 */
package com.tencent.mm.algorithm;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5 {
	public static String getMD5(File file) {
		try (InputStream in = new FileInputStream(file)) {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				md.update(buf, 0, n);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : md.digest()) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
