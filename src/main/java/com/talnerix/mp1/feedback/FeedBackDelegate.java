/*
 * Shows and removes the feedback form in MainActivity's overlay container, and passes submitted
 * text to native code. createView builds a FeedBackView on the UI thread, sized and positioned
 * from the caller's float coordinates. deleteView hides the keyboard and then clears the
 * container. commit is implemented in the native library.
 */
package com.talnerix.mp1.feedback;

import android.content.Context;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;

import com.talnerix.mp1.MainActivity;

/**
 * 意见反馈管理类
 */
public class FeedBackDelegate {
	public static Object feedBackDelegate = null;
	/**
	 * Keeps the scale from the most recent createView.
	 */
	public float scale;
	private FeedBackDelegate() {}
	private void createFeedBackView(float winw, float winh, float x, float y, float sc) {
		scale = sc;
		FeedBackView fbView = new FeedBackView(MainActivity.getContext(), sc);
		MainActivity.getMainActivity().addViewToExtendViewContainer(fbView, new ViewGroup.LayoutParams((int)winw, (int)winh));
		// The container turns the plain params into its own type on addView, so this cast succeeds
		// with the position at 0,0. x and y are then copied in, truncated to int, so 12.7 becomes
		// 12.
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) fbView.getLayoutParams();
		if (params != null) {
			params.x = (int) x;
			params.y = (int) y;
			fbView.setLayoutParams(params);
		}
	}
	private void delFeedBackView() {
		// Removes every view in the overlay container, not only the feedback form.
		MainActivity.getMainActivity().removeExtendViewContainerAllView();
	}
	public static Object getFeedBackDelegate() {
		if (feedBackDelegate == null) {
			feedBackDelegate = new FeedBackDelegate();
		}
		return feedBackDelegate;
	}
	public void createView(final float winw, final float winh, final float x, final float y, final float sc) {
		MainActivity.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				createFeedBackView(winw, winh, x, y, sc);
			}
		});
	}
	/**
	 * The keyboard is hidden on the calling thread before the removal is posted to the UI thread.
	 */
	private void deleteView() {
		hitSoftInput();
		MainActivity.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				delFeedBackView();
			}
		});
	}
	public void hitSoftInput() {
		InputMethodManager im = (InputMethodManager) MainActivity.getMainActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the decor view's window token, so the keyboard is hidden whichever field has focus.
		im.hideSoftInputFromWindow(MainActivity.getMainActivity().getWindow().getDecorView().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	public static native void commit(final String content, final String relation);
}
