/*
 * Keeps one lazily created instance that reports activity resume and pause to the Umeng analytics
 * agent using the main activity's context. Page begin, page end and custom event names are logged,
 * then forwarded to the MainActivity static method of the same name.
 */
package com.talnerix.mp1.umeng;

import com.talnerix.mp1.MainActivity;
import com.tencent.mm.sdk.platformtools.Log;
import com.umeng.analytics.MobclickAgent;

public class UmengDelegate {

	public static Object umengDelegate = null;

	private void onResume() {
		MobclickAgent.onResume(MainActivity.getMainActivity().getContext());
	}
	private void onPause() {
		MobclickAgent.onPause(MainActivity.getMainActivity().getContext());
	}
	public static Object getUmengDelegate () {
		if (null == umengDelegate) {
			umengDelegate = new UmengDelegate();
		}
		return umengDelegate;
	}
	private void pageBegin(String pagename) {
		Log.d("pageBegin params--------------", pagename);
		MainActivity.pageBegin(pagename);
	}
	private void pageEnd(String pagename) {
		Log.d("pageEnd params--------------", pagename);
		MainActivity.pageEnd(pagename);
	}
	private void customEvent(String eventType) {
		Log.d("customEvent params--------------", eventType);
		MainActivity.customEvent(eventType);
	}
}
