/*
 * Keeps one lazily created instance whose showToast posts the toast to the main activity's UI
 * thread, so it can be called from any thread. creatToast then passes the text and a fixed
 * duration to ToastUtil.
 */
package com.talnerix.mp1.toast;

import com.talnerix.mp1.MainActivity;
import com.talnerix.mp1.util.ToastUtil;

public class ToastDelegate {

	public static Object toastDelegate = null;

	private ToastDelegate() {

	}

	private void creatToast(String msgText) {
		ToastUtil.showToast(MainActivity.getMainActivity().getContext(), msgText,
				1000);
	}

	public static Object getToastDelegate () {
		if (null == toastDelegate) {
			toastDelegate = new ToastDelegate();
		}
		return toastDelegate;
	}

	public void showToast(final String msgText) {
		//在主线程中创建toast，随之runOnUiThread
		MainActivity.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				creatToast(msgText);
			}
		});
	}
}
