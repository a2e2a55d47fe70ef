/*
 * Exercises the web page pager that ViewPageDelegate.createScrollView builds from a ";"-separated
 * url list, with GameLibrary shadows standing in for the native game and recording each call.
 * Setup clears those records and starts the activity; each test creates the pager inside the
 * activity's extendViewContainer, turns the main looper, then reads each page's WebView out of the
 * pager's private pageViews by reflection and checks its last loaded url. Calls come in through
 * Jni.call, the way native code would make them.
 */
package com.talnerix.mp1.viewpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import com.talnerix.mp1.Jni;
import com.talnerix.mp1.MainActivity;
import com.talnerix.mp1.MainActivityTest;
import com.talnerix.mp1.widget.CustomProgressDialog;

import game.GameLibrary;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The web pages pager. */
@RunWith(RobolectricTestRunner.class)
public class ViewPageTest {
	private MainActivity activity;
	private ViewPageDelegate delegate;
	private ExpadeViewPager pager;

	@Before
	public void setUp() {
		// Clears calls, newsData and urlById so each test sees only its own game calls.
		GameLibrary.reset();
		activity = MainActivityTest.start(null, null);
		delegate = (ViewPageDelegate) ViewPageDelegate.getViewPageDelegate();
	}

	private void create(String urls) {
		// Width 300, height 200, x 15, y 25, as the first test's layout check confirms.
		delegate.createScrollView(urls, 300f, 200f, 15f, 25f, 1f);
		idle();
		// The pager is the container's first child once the looper has run the creation.
		pager = (ExpadeViewPager) activity.extendViewContainer.getChildAt(0);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private WebView web(int page) throws Exception {
		// pageViews is private; each entry is a WebItemView whose child 0 is the WebView and child
		// 1 the retry view.
		Field pages = ExpadeViewPager.class.getDeclaredField("pageViews");
		pages.setAccessible(true);
		return (WebView) ((WebItemView) ((List<?>) pages.get(pager)).get(page)).getChildAt(0);
	}

	private static String loaded(WebView web) {
		// Null until the page has loaded something.
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void pagerShowsPagesLoadsByIndexMovesAndIsDeleted() throws Throwable {
		create("http://pages.test/1;http://pages.test/2;http://pages.test/3");
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) pager.getLayoutParams();
		assertEquals(Arrays.asList(15, 25, 300, 200), Arrays.asList(lp.x, lp.y, lp.width, lp.height));
		assertEquals(3, ((ViewPager) pager.getChildAt(0)).getAdapter().getCount());
		// Only the first page loads at creation, behind a progress dialog; the second stays empty.
		assertEquals("http://pages.test/1", loaded(web(0)));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CustomProgressDialog && dialog.isShowing());
		assertNull(loaded(web(1)));

		// Loads the second page only and reports the index to the game.
		Jni.call(delegate, "loadByIndex", 1);
		idle();
		assertEquals("http://pages.test/2", loaded(web(1)));
		assertNull(loaded(web(2)));
		assertEquals(Arrays.asList("loadPageByIndex:1"), GameLibrary.calls);

		Jni.call(delegate, "setScrollViewSize", 120f, 80f);
		Jni.call(delegate, "setScrollViewPosition", 5f, 6f);
		// Sizes and positions given as floats come back as int layout values, here 5, 6, 120, 80.
		lp = (AbsoluteLayout.LayoutParams) pager.getLayoutParams();
		assertEquals(Arrays.asList(5, 6, 120, 80), Arrays.asList(lp.x, lp.y, lp.width, lp.height));

		// Removes the pager from the container right away, with no idle needed.
		Jni.call(delegate, "deleteScrollView");
		assertEquals(0, activity.extendViewContainer.getChildCount());
	}

	@Test
	public void goLinksGoToTheGameAndOtherLinksLoad() throws Exception {
		GameLibrary.urlById.put(42, "http://pages.test/equip42");
		create("go://equipdetail?id=42;http://pages.test/2");
		WebView web = web(0);
		assertEquals("http://pages.test/equip42", loaded(web));
		assertEquals(Arrays.asList("getURLById:42"), GameLibrary.calls);

		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "go://hero?name=a");
		assertEquals("http://pages.test/equip42", loaded(web));
		idle();
		assertEquals("linkSkip:go://hero?name=a", GameLibrary.calls.get(1));

		// An ordinary http link is loaded in the same WebView.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://pages.test/next");
		assertEquals("http://pages.test/next", loaded(web));
	}

	@Test
	public void loadErrorShowsRetryWhichReloads() throws Exception {
		create("http://pages.test/1");
		WebView web = web(0);
		ViewGroup retry = (ViewGroup) ((ViewGroup) web.getParent()).getChildAt(1);
		assertEquals(View.INVISIBLE, retry.getVisibility());
		// Error -2 hides the page, shows the retry view and dismisses the progress dialog.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", "http://pages.test/1");
		assertEquals(View.INVISIBLE, web.getVisibility());
		assertEquals(View.VISIBLE, retry.getVisibility());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Loading another url first makes the retry's reload visible as a change back.
		web.loadUrl("about:blank");
		retry.getChildAt(0).performClick();
		assertEquals(View.INVISIBLE, retry.getVisibility());
		assertEquals("http://pages.test/1", loaded(web));
	}

	@Test
	public void backStepsThroughHistoryThenAsksTheGame() throws Throwable {
		create("http://pages.test/1;http://pages.test/2");
		WebView web = web(0);
		// Two history entries give one step back, so the first goBack stays in the WebView and
		// makes no game call.
		shadowOf(web).pushEntryToHistory("http://pages.test/1");
		shadowOf(web).pushEntryToHistory("http://pages.test/1b");
		assertTrue(web.canGoBack());
		Jni.call(delegate, "goBack");
		idle();
		assertFalse(web.canGoBack());
		assertEquals(Arrays.asList(), GameLibrary.calls);

		// With no history left, the second goBack asks the game instead.
		Jni.call(delegate, "goBack");
		idle();
		assertEquals(Arrays.asList("goHistroyBack:"), GameLibrary.calls);
	}
}
