package com.talnerix.mp1.util;

import java.io.File;

public class FileUtil {

	/**
	 * Deletes the file; true when it is gone.
	 */
	public static boolean deleteFile(File file) {
		return file != null && (!file.exists() || file.delete());
	}
}
