/*
 * Stand-in for Baidu's push SDK (an outside service, not served): startWork keeps the login type
 * and api key it was started with.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
	public static int loginType = -1;
	public static String apiKey = null;

	public static void startWork(Context context, int type, String key) {
		loginType = type;
		apiKey = key;
	}
}
