/*
 * Opens a URL in an external viewer through a single lazily created instance. openBrowser may be
 * called from any thread, because it moves the ACTION_VIEW intent onto the UI thread.
 */
package com.talnerix.mp1.browser;

import android.content.Intent;
import android.net.Uri;

import com.talnerix.mp1.MainActivity;

public class BrowserDelegate {
	public static Object browserDelegate = null;
	private BrowserDelegate() {
	}
	private void openBrowserByIntent(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		MainActivity.getMainActivity().startActivity(intent);
	}
	public static Object getBrowserDelegate() {
		// Creates the instance on first request and returns the same object afterwards.
		if (browserDelegate == null) {
			browserDelegate = new BrowserDelegate();
		}
		return browserDelegate;
	}
	public void openBrowser(final String url) {
		MainActivity.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				openBrowserByIntent(url);
			}
		});
	}
}
