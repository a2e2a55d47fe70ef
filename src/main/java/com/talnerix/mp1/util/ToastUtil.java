package com.talnerix.mp1.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	/**
	 * Shows text for duration; Android shows any duration other than Toast.LENGTH_LONG as a short
	 * toast.
	 */
	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}
}
