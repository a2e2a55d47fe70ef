/*
 * Stand-in for Umeng's analytics agent (an outside service; the served 6.x lacks onEventBegin and
 * onEventEnd): every call is kept in order in events, as "method:id:label".
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MobclickAgent {
	public static final List<String> events = new CopyOnWriteArrayList<String>();

	public static void onResume(Context context) {
		events.add("onResume");
	}

	public static void onPause(Context context) {
		events.add("onPause");
	}

	public static void onKillProcess(Context context) {
		events.add("onKillProcess");
	}

	public static void onEvent(Context context, String id) {
		events.add("onEvent:" + id);
	}

	public static void onEvent(Context context, String id, String label) {
		events.add("onEvent:" + id + ":" + label);
	}

	public static void onEventBegin(Context context, String id) {
		events.add("onEventBegin:" + id);
	}

	public static void onEventEnd(Context context, String id) {
		events.add("onEventEnd:" + id);
	}
}
