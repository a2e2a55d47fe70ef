package com.talnerix.mp1.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

	/**
	 * The given time in milliseconds as local "yyyy-MM-dd HH:mm".
	 */
	public static String getCurrentTime(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
	}
}
