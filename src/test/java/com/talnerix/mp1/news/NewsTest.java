/*
 * Tests the news panel that the game opens in extendViewContainer: building it from banner and
 * news JSON, the clicks it reports to the game, the rejection of bad data, restoring the scroll
 * position after a row click, and pull-to-refresh through PullToRefresh. createView calls the
 * delegate by name with the JSON, a size of 300 by 400, a position of 10,20 and scale 1, then
 * idles the looper. The panel's first child is the PullToRefresh. Its list has the banner header
 * at row 0 and the news items from row 1, in JSON order.
 */
package com.talnerix.mp1.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talnerix.core.R;
import com.talnerix.mp1.Jni;
import com.talnerix.mp1.MainActivity;
import com.talnerix.mp1.MainActivityTest;
import com.talnerix.mp1.util.TimeUtil;
import com.talnerix.mp1.viewpage.ExpadeViewPager;
import com.talnerix.mp1.viewpage.ImageItemView;

import game.GameLibrary;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystem;

/** The news panel, its refresh and its close. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	/**
	 * PIC is an image that exists, so that banner loads; the second banner's /no/such.png is a
	 * path that does not exist.
	 */
	static final String PIC = new File("res/drawable/pic.png").getAbsolutePath();
	/**
	 * Six news items: statuses 1, 2 and 7, then three with no status. Their times are given in
	 * seconds, one minute apart. The status picks the row icon, as parseRules checks.
	 */
	static final String NEWS = "{\"banner\":[{\"href\":\"b1\",\"imgUrl\":\"" + PIC + "\",\"type\":1},"
			+ "{\"href\":\"b2\",\"imgUrl\":\"/no/such.png\",\"type\":1}],\"news\":["
			+ "{\"title\":\"t1\",\"href\":\"n1\",\"time\":1500000000,\"status\":\"1\"},"
			+ "{\"title\":\"t2\",\"href\":\"n2\",\"time\":1500000060,\"status\":\"2\"},"
			+ "{\"title\":\"t3\",\"href\":\"n3\",\"time\":1500000120,\"status\":\"7\"},"
			+ "{\"title\":\"t4\",\"href\":\"n4\",\"time\":1500000180},"
			+ "{\"title\":\"t5\",\"href\":\"n5\",\"time\":1500000240},"
			+ "{\"title\":\"t6\",\"href\":\"n6\",\"time\":1500000300}]}";
	/**
	 * NEWS2 is the refreshed data, with one banner and one item, so after a refresh both the row
	 * count and the dot count drop to one.
	 */
	static final String NEWS2 = "{\"banner\":[{\"href\":\"b9\",\"imgUrl\":\"" + PIC + "\",\"type\":2}],"
			+ "\"news\":[{\"title\":\"fresh\",\"href\":\"n9\",\"time\":1600000000,\"status\":\"2\"}]}";

	private MainActivity activity;
	private NewsDelegate news;

	@Before
	public void setUp() {
		GameLibrary.reset();
		activity = MainActivityTest.start(null, null);
		news = (NewsDelegate) NewsDelegate.getNewsDelegate();
	}

	private ViewGroup createView(String json) throws Throwable {
		Jni.call(news, "createView", json, 300f, 400f, 10f, 20f, 1f);
		shadowOf(Looper.getMainLooper()).idle();
		return (ViewGroup) activity.extendViewContainer.getChildAt(0);
	}

	private static ListView list(ViewGroup panel) {
		// The list is the refresh wrapper's second child; the first is the update bar.
		return (ListView) ((ViewGroup) panel.getChildAt(0)).getChildAt(1);
	}

	private static View row(ListView list, int position) {
		// Each row is built fresh from the adapter with no recycled view, so rows can be checked
		// even when they are off screen.
		return list.getAdapter().getView(position, null, list);
	}

	private static int icon(View row) {
		ImageView img = (ImageView) row.findViewById(R.id.img);
		// Gives the resource id that the row icon was created from, or 0 when the row shows no
		// icon.
		return img.getDrawable() == null ? 0 : shadowOf(img.getDrawable()).getCreatedFromResId();
	}

	private static ExpadeViewPager pager(ListView list) {
		ViewGroup header = (ViewGroup) row(list, 0);
		// The pager is the second child of the banner header row.
		return (ExpadeViewPager) header.getChildAt(1);
	}

	@Test
	public void panelShowsBannersAndRowsAndSendsClicks() throws Throwable {
		ViewGroup panel = createView(NEWS);
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) panel.getLayoutParams();
		assertEquals(Arrays.asList(10, 20, 300, 400), Arrays.asList(lp.x, lp.y, lp.width, lp.height));
		ListView list = list(panel);
		assertEquals(1 + 6, list.getCount());

		ExpadeViewPager pager = pager(list);
		ViewGroup dots = (ViewGroup) pager.getChildAt(1);
		assertEquals(2, dots.getChildCount());
		// The dots row sits 50 pixels down inside the pager, by its top margin.
		assertEquals(50, ((ViewGroup.MarginLayoutParams) dots.getLayoutParams()).topMargin);
		// The first dot starts selected and the other starts unselected.
		assertEquals(R.drawable.d_selected, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.d_unselected, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
		ImageView banner = (ImageView) ((ImageItemView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0)).getChildAt(0);
		assertNotNull(banner.getDrawable());
		// Loading a banner image from a path is reported to the game as resload with that path.
		assertTrue(GameLibrary.calls.contains("resload:" + PIC));

		View first = row(list, 1);
		assertEquals("t1", ((TextView) first.findViewById(R.id.title)).getText().toString());
		// The JSON time is in seconds and is shown as TimeUtil formats it after being multiplied
		// by 1000.
		assertEquals(TimeUtil.getCurrentTime(1500000000000L), ((TextView) first.findViewById(R.id.time)).getText().toString());

		GameLibrary.calls.clear();
		banner.performClick();
		// A click on the header row sends nothing, while a click on a news row sends its href, so
		// only b1 from the banner and n2 from row 2 arrive.
		list.performItemClick(row(list, 0), 0, 0);
		list.performItemClick(row(list, 2), 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("newsLinkSkip:b1", "newsLinkSkip:n2"), GameLibrary.calls);

		Jni.call(news, "deleteView");
		assertEquals(0, activity.extendViewContainer.getChildCount());
	}

	@Test
	public void parseRules() throws Throwable {
		ListView list = list(createView(NEWS));
		assertEquals(Arrays.asList(R.drawable.news_new, R.drawable.news_hot, R.drawable.news_kb, 0),
				Arrays.asList(icon(row(list, 1)), icon(row(list, 2)), icon(row(list, 3)), icon(row(list, 4))));
		assertEquals(TimeUtil.getCurrentTime(1500000060000L), ((TextView) row(list, 2).findViewById(R.id.time)).getText().toString());

		// The checks run against a newly started activity, whose container starts empty.
		MainActivity fresh = MainActivityTest.start(null, null);
		// Each of these inputs must add no panel: malformed JSON, only an empty banner array, only
		// an empty news array, and an empty banner with an item that has no time or status.
		for (String bad : new String[] { "{not json", "{\"banner\":[]}", "{\"news\":[]}",
				"{\"banner\":[],\"news\":[{\"title\":\"t\",\"href\":\"h\"}]}" }) {
			Jni.call(news, "createView", bad, 300f, 400f, 0f, 0f, 1f);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(bad, 0, fresh.extendViewContainer.getChildCount());
		}
	}

	@Test
	public void nextPanelAfterARowClickRestoresTheScrollPosition() throws Throwable {
		ListView list = list(createView(NEWS));
		list.setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		// The list's scroll listener is reached through AbsListView's private field and told the
		// scroll has stopped, so the panel takes note of position 3 before a row is clicked.
		Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
		listener.setAccessible(true);
		((AbsListView.OnScrollListener) listener.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		list.performItemClick(row(list, 4), 4, 4);
		shadowOf(Looper.getMainLooper()).idle();

		// The next panel after a row click opens at the saved position 3, and the panel after that
		// opens at the top again.
		ListView again = list(createView(NEWS));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, again.getFirstVisiblePosition());
		ListView third = list(createView(NEWS));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, third.getFirstVisiblePosition());
	}

	/**
	 * The event goes through dispatchTouchEvent, so PullToRefresh's intercept step and its touch
	 * handling both run.
	 */
	private static void touch(View v, int action, float y) {
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 50, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Down at 10, then a move 30 down that PullToRefresh intercepts once it passes the touch slop
	 * with the list at its top, then a move and a release at 10 plus distance; the amount pulled
	 * is distance, clamped to the range 0 to maxPull.
	 */
	private static void pull(PullToRefresh refresh, float distance) {
		touch(refresh, MotionEvent.ACTION_DOWN, 10);
		touch(refresh, MotionEvent.ACTION_MOVE, 40);
		touch(refresh, MotionEvent.ACTION_MOVE, 10 + distance);
		touch(refresh, MotionEvent.ACTION_UP, 10 + distance);
	}

	private static int barTop(PullToRefresh refresh) {
		// The bar is hidden by a negative top margin equal to its height, and a margin of 0 means
		// fully open.
		return ((LinearLayout.LayoutParams) refresh.getChildAt(0).getLayoutParams()).topMargin;
	}

	/**
	 * Polls up to 100 times, 20 ms apart and idling the looper each time, until row 1 shows the
	 * title; on timeout it returns quietly and leaves the caller's assert to fail.
	 */
	private static void waitFor(ListView list, String title) throws InterruptedException {
		for (int i = 0; i < 100 && !title.equals(((TextView) row(list, 1).findViewById(R.id.title)).getText().toString()); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void pullingDownPastTheBarRefreshesFromTheGame() throws Throwable {
		ViewGroup panel = createView(NEWS);
		PullToRefresh refresh = (PullToRefresh) panel.getChildAt(0);
		ListView list = list(panel);
		// closed is minus the bar height, so -closed is the full height.
		int closed = barTop(refresh);
		assertTrue(closed < 0);
		GameLibrary.newsData = NEWS2;

		// Releasing 5 pixels short of the full bar snaps it shut without any fetch.
		pull(refresh, -closed - 5);
		assertEquals(closed, barTop(refresh));
		assertTrue(GameLibrary.calls.stream().noneMatch(c -> c.startsWith("getNewsData")));

		// 200 pixels passes the bar height, so the release opens the bar at 0 and starts the
		// update.
		pull(refresh, 200);
		assertEquals(0, barTop(refresh));
		waitFor(list, "fresh");
		assertEquals(1 + 1, list.getCount());
		assertEquals(R.drawable.news_hot, icon(row(list, 1)));
		assertEquals(1, ((ViewGroup) pager(list).getChildAt(1)).getChildCount());
		// Once NEWS2 is shown, the bar is closed again and its title holds the update time.
		assertEquals(closed, barTop(refresh));
		String bar = ((TextView) refresh.getChildAt(0).findViewById(R.id.tv_title)).getText().toString();
		assertEquals(TimeUtil.getCurrentTime(ShadowSystem.currentTimeMillis()), bar);
		String fetch = GameLibrary.calls.stream().filter(c -> c.startsWith("getNewsData")).findFirst().get();
		// The fetch records the name of the thread it ran on, and that must not be the test's
		// thread.
		assertFalse(fetch.endsWith(Thread.currentThread().getName()));

		// Broken data must still close the bar while keeping the previous rows and banner.
		GameLibrary.newsData = "{broken";
		pull(refresh, 200);
		// Waits in real time for the second fetch, then idles the looper until the bar closes,
		// each wait at most 50 tries 20 ms apart.
		for (int i = 0; i < 50 && GameLibrary.calls.stream().filter(c -> c.startsWith("getNewsData")).count() < 2; i++) {
			Thread.sleep(20);
		}
		for (int i = 0; i < 50 && barTop(refresh) != closed; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(closed, barTop(refresh));
		assertEquals("fresh", ((TextView) row(list, 1).findViewById(R.id.title)).getText().toString());
		assertEquals(1, ((ViewGroup) pager(list).getChildAt(1)).getChildCount());
	}

	@Test
	public void listScrolledDownIsNotPulled() throws Throwable {
		ViewGroup panel = createView(NEWS);
		PullToRefresh refresh = (PullToRefresh) panel.getChildAt(0);
		ListView list = list(panel);
		// With row 3 at the top, listAtTop is false, so the pull is never intercepted and the bar
		// stays closed with no fetch.
		list.setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		int closed = barTop(refresh);
		pull(refresh, 200);
		assertEquals(closed, barTop(refresh));
		assertTrue(GameLibrary.calls.stream().noneMatch(c -> c.startsWith("getNewsData")));
	}
}
