/*
 * Covers MainActivity's start-up with and without the url and exbrowser extras, the handing of a
 * start link to the game once it calls cocosInit, and the back key. start is also used by the
 * other test classes. GameLibrary.calls records each call into the game as name:argument, and
 * setUp clears it before every test so the assertions compare only that test's calls.
 */
package com.talnerix.mp1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.AbsoluteLayout;

import cn.sharesdk.framework.AbstractWeibo;

import com.baidu.android.pushservice.PushManager;
import com.talnerix.mp1.jpush.JPushDelegate;

import game.GameLibrary;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start, the notification link at start, the back key. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	public static MainActivity start(String url, String exbrowser) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// A null argument leaves the extra out, while an empty string is still put in;
		// emptyOrMissingExtrasOpenNothing depends on that difference.
		if (url != null) intent.putExtra("url", url);
		if (exbrowser != null) intent.putExtra("exbrowser", exbrowser);
		// setup runs the activity through Robolectric's full create, start and resume sequence
		// before it is returned.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// Idling the main looper runs whatever the activity posted during start-up before the
		// caller inspects it.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Before
	public void setUp() {
		GameLibrary.reset();
	}

	@Test
	public void startShowsContainerStartsSdksAndWritesShareImage() throws Exception {
		// Both extras are given: the notification link is kept in innerUrl, and the external url
		// is opened as an ACTION_VIEW intent.
		MainActivity activity = start("go://notification/urls=7", "http://example.org/a");
		assertTrue(activity.extendViewContainer instanceof AbsoluteLayout);
		assertEquals(0, activity.extendViewContainer.getChildCount());
		assertSame(activity, AbstractWeibo.started);
		assertEquals("push-api-key-placeholder", PushManager.apiKey);
		assertEquals("go://notification/urls=7", activity.innerUrl);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.org/a", view.getDataString());
		// The share image is written while the looper is not being idled, so this polls up to 100
		// times, 50 ms apart (five seconds at most), until the path is set and the file is
		// non-empty.
		for (int i = 0; i < 100 && (MainActivity.SHARE_IMAGE == null || new File(MainActivity.SHARE_IMAGE).length() == 0); i++) {
			Thread.sleep(50);
		}
		assertTrue(MainActivity.SHARE_IMAGE.endsWith("/pic.jpg"));
		assertTrue(new File(MainActivity.SHARE_IMAGE).length() > 0);
	}

	@Test
	public void emptyOrMissingExtrasOpenNothing() {
		// With no url and an empty exbrowser, both count as absent: innerUrl stays null and no
		// browser is opened.
		MainActivity activity = start(null, "");
		assertNull(activity.innerUrl);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void cocosInitLinksTheNotificationOnlyWhenThereIsOne() {
		start("go://notification/urls=9", null);
		((JPushDelegate) JPushDelegate.getJPushDelegate()).cocosInit();
		// cocosInit alone does not link; the link call reaches the game only after the main looper
		// runs.
		assertFalse(GameLibrary.calls.contains("linkNotification:go://notification/urls=9"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("linkNotification:go://notification/urls=9"), GameLibrary.calls);

		GameLibrary.reset();
		// An empty url extra must not produce any link call.
		start("", null);
		((JPushDelegate) JPushDelegate.getJPushDelegate()).cocosInit();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.emptyList(), GameLibrary.calls);
	}

	@Test
	public void backKeyIsHandledAndReachesTheGame() {
		MainActivity activity = start(null, null);
		// onKeyDown returns true to consume the back key, and the game's back call, which carries
		// no argument, arrives only after the looper runs.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("backCalled:"), GameLibrary.calls);
	}
}
