/*
 * Tests the delegates that reach outside services. The browser delegate opens a url as an
 * ACTION_VIEW intent. The share delegate starts the share screen with extras filled from app
 * resources and SHARE_IMAGE. The analytics delegate forwards lifecycle, page and event calls.
 * MobclickAgent.events and AbstractWeibo.started are static records that the assertions read back.
 */
package com.talnerix.mp1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.onekeyshare.ShareAllGird;

import com.talnerix.core.R;
import com.talnerix.mp1.browser.BrowserDelegate;
import com.talnerix.mp1.share.ShareDelegate;
import com.talnerix.mp1.umeng.UmengDelegate;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Analytics, the browser and the share screen. */
@RunWith(RobolectricTestRunner.class)
public class OutsideServicesTest {

	@Test
	public void browserOpensTheUrl() {
		MainActivity activity = MainActivityTest.start(null, null);
		((BrowserDelegate) BrowserDelegate.getBrowserDelegate()).openBrowser("http://game.test/bbs");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://game.test/bbs", view.getDataString());
	}

	@Test
	public void shareStartsTheShareScreenWithItsExtras() {
		MainActivity activity = MainActivityTest.start(null, null);
		// SHARE_IMAGE is static, so the value set here is what openShare passes on as imagePath.
		MainActivity.SHARE_IMAGE = "/sdcard/pic.jpg";
		((ShareDelegate) ShareDelegate.getShareDelegate()).openShare();
		// The share screen is started through the application rather than the activity, so its
		// intent is read from the application's shadow.
		Intent share = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(ShareAllGird.class.getName(), share.getComponent().getClassName());
		assertEquals(R.drawable.ic_launcher, share.getIntExtra("notif_icon", 0));
		assertEquals(activity.getString(R.string.app_name), share.getStringExtra("notif_title"));
		assertEquals(activity.getString(R.string.share), share.getStringExtra("title"));
		assertEquals(activity.getString(R.string.share_content), share.getStringExtra("text"));
		assertEquals("/sdcard/pic.jpg", share.getStringExtra("imagePath"));
		assertEquals(activity.getString(R.string.app_name), share.getStringExtra("site"));
		assertEquals(activity.getString(R.string.share), share.getStringExtra("comment"));
		assertEquals("http://app.gamesite.example/ws/apps/app.html", share.getStringExtra("url"));
	}

	@Test
	public void analyticsGetEachCall() throws Throwable {
		// events is static and keeps entries from earlier tests, so it is cleared first.
		MobclickAgent.events.clear();
		// The activity is built directly instead of through MainActivityTest.start so that its
		// controller can later pause, stop and destroy it.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Object umeng = UmengDelegate.getUmengDelegate();
		Jni.call(umeng, "onResume");
		Jni.call(umeng, "pageBegin", "shop");
		Jni.call(umeng, "pageEnd", "shop");
		Jni.call(umeng, "customEvent", "buy");
		Jni.call(umeng, "onPause");
		controller.pause().stop().destroy();
		// Lifecycle and delegate calls interleave: onResume comes once from setup and once from
		// the delegate, and onPause likewise. customEvent records two events, the labelled one
		// first, and destroy ends the list with onKillProcess.
		assertEquals(Arrays.asList("onResume", "onResume", "onEventBegin:shop", "onEventEnd:shop", "onEvent:buy:buy", "onEvent:buy",
				"onPause", "onPause", "onKillProcess"), MobclickAgent.events);
		// Destroying the activity clears the share framework's started activity back to null.
		assertNull(AbstractWeibo.started);
	}
}
