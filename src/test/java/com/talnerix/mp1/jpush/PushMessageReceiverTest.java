package com.talnerix.mp1.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.talnerix.mp1.MainActivity;
import com.talnerix.mp1.MainActivityTest;

import game.GameLibrary;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Push messages, as Android delivers them to the manifest's receiver. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageReceiverTest {
	private static final String PUSH = "com.baidu.android.pushservice.action.";
	private Application app;

	@Before
	public void setUp() {
		GameLibrary.reset();
		app = RuntimeEnvironment.getApplication();
	}

	private void broadcast(String action, String custom) {
		// Every broadcast carries all the extras, so each action reads only the ones it needs.
		Intent intent = new Intent(PUSH + action).putExtra("extra_extra_custom_content", custom);
		intent.putExtra("message_string", "hello").putExtra("method", "bind").putExtra("content", "ok".getBytes());
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean logged(String text) {
		// Matches an exact message logged under the receiver's tag.
		return ShadowLog.getLogsForTag(PushMessageReceiver.TAG).stream().anyMatch(l -> l.msg.equals(text));
	}

	@Test
	public void clickWhileRunningLinksInGameOrOpensTheBrowser() {
		MainActivity activity = MainActivityTest.start(null, null);
		broadcast("notification.CLICK", "{\"url\":\"go://hero/3\"}");
		assertEquals(Arrays.asList("linkNotification:go://notification/urls=hero/3"), GameLibrary.calls);
		broadcast("notification.CLICK", "{\"url\":\"http://news.test/9\"}");
		assertEquals("http://news.test/9", shadowOf(activity).getNextStartedActivity().getDataString());

		// JSON without a url, an empty body and an empty url must each do nothing: no browser
		// opens, and no game call is added after the single link above.
		broadcast("notification.CLICK", "{\"title\":\"no url\"}");
		broadcast("notification.CLICK", "");
		broadcast("notification.CLICK", "{\"url\":\"\"}");
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(1, GameLibrary.calls.size());
	}

	@Test
	public void clickWithNoActivityStartsItWithTheLink() throws Exception {
		// Setting the static mainActivity field to null by reflection makes the receiver behave as
		// if no activity is running.
		Field main = MainActivity.class.getDeclaredField("mainActivity");
		main.setAccessible(true);
		main.set(null, null);
		broadcast("notification.CLICK", "{\"url\":\"go://hero/4\"}");
		Intent start = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
		// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context that is not an
		// activity, as the receiver's is.
		assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals("go://notification/urls=hero/4", start.getStringExtra("url"));
		// The restarted activity takes the normal start path, so it links only after cocosInit and
		// the looper have run.
		MainActivity activity = MainActivityTest.start(start.getStringExtra("url"), null);
		((JPushDelegate) JPushDelegate.getJPushDelegate()).cocosInit();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("linkNotification:go://notification/urls=hero/4"), GameLibrary.calls);

		main.set(null, null);
		// With no running activity, an http url is carried in the exbrowser extra instead, and the
		// restarted activity opens it.
		broadcast("notification.CLICK", "{\"url\":\"http://news.test/5\"}");
		start = shadowOf(app).getNextStartedActivity();
		assertEquals("http://news.test/5", start.getStringExtra("exbrowser"));
		activity = MainActivityTest.start(null, start.getStringExtra("exbrowser"));
		assertEquals("http://news.test/5", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void messagesAreLoggedAndOtherActionsIgnored() {
		broadcast("MESSAGE", null);
		assertTrue(logged("onMessage: hello"));
		broadcast("RECEIVE", null);
		// RECEIVE logs the method and the content bytes decoded as text.
		assertTrue(logged("onMessage: method : bind") && logged("onMessage: content : ok"));
		new PushMessageReceiver().onReceive(app, new Intent(PUSH + "OTHER").putExtra("extra_extra_custom_content", "{\"url\":\"go://x\"}"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.emptyList(), GameLibrary.calls);
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
