/*
 * Stand-in for ShareSDK's entry point (an outside SDK, not served): it only keeps whether the SDK
 * was started, and for which context.
 */
package cn.sharesdk.framework;

import android.content.Context;

public abstract class AbstractWeibo {
	public static Context started = null;

	public static void initSDK(Context context) {
		started = context;
	}

	public static void stopSDK(Context context) {
		if (started == context) {
			started = null;
		}
	}
}
