/*
 * Runs MainActivity once from the command line instead of inside a test report: main runs this
 * class's single test through JUnit and prints the stack trace of each failure. The test passes
 * the system properties in as intent extras, lets the main looper run, then dumps the views, the
 * static and instance values the start sets, and the intents the activity fired.
 */
package com.talnerix.mp1;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * Starts MainActivity under Robolectric, as the host starts it, with the extras given as the system
 * properties url and exbrowser, and prints its view tree and what it started.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		for (Failure f : JUnitCore.runClasses(Start.class).getFailures()) {
			System.out.println(f.getTrace());
		}
		// System.exit ends the process even if other threads are still running, and it exits with
		// 0 whether or not the test failed.
		System.exit(0);
	}

	@Test
	public void start() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		for (String extra : new String[] { "url", "exbrowser" }) {
			// An unset or empty property leaves the extra out altogether, so the activity never
			// sees an empty extra.
			String value = System.getProperty(extra, "");
			if (!value.isEmpty()) {
				intent.putExtra(extra, value);
			}
		}
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// Idling for 200 ms of looper time runs the work posted during start-up that falls due in
		// that time, before anything is printed.
		Shadows.shadowOf(activity.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		print(activity.getWindow().getDecorView(), "");
		System.out.println("innerUrl = " + activity.innerUrl);
		System.out.println("SHARE_IMAGE = " + MainActivity.SHARE_IMAGE);
		System.out.println("push started with api_key = " + com.baidu.android.pushservice.PushManager.apiKey);
		System.out.println("ShareSDK initialised: " + (cn.sharesdk.framework.AbstractWeibo.started != null));
		Intent started;
		// getNextStartedActivity returns null once none remain, which ends the loop after every
		// started intent has been printed in order.
		while ((started = Shadows.shadowOf(activity).getNextStartedActivity()) != null) {
			System.out.println("started: " + started);
		}
	}

	/**
	 * Prints each view's class and laid-out size depth first, adding two spaces of indent per
	 * level.
	 */
	private static void print(View view, String indent) {
		System.out.println(indent + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
