/*
 * Stand-in for the native library "game" (the cocos2d-x game, not part of this project). Under
 * Robolectric these shadows answer the native methods that the Java side calls. Every call is kept
 * in order in calls, as "method:argument"; what the game would return comes from what the caller
 * put in newsData and urlById.
 */
package game;

import com.talnerix.mp1.feedback.FeedBackDelegate;
import com.talnerix.mp1.jpush.JPushDelegate;
import com.talnerix.mp1.news.NewsDelegate;
import com.talnerix.mp1.viewpage.CacheImageView;
import com.talnerix.mp1.viewpage.ViewPageDelegate;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowView;

public class GameLibrary {
	public static final List<String> calls = new CopyOnWriteArrayList<String>();
	public static volatile String newsData = null;
	public static final Map<Integer, String> urlById = new ConcurrentHashMap<Integer, String>();

	public static void reset() {
		calls.clear();
		newsData = null;
		urlById.clear();
	}

	@Implements(FeedBackDelegate.class)
	public static class FeedBack {
		@Implementation
		protected static void commit(String content, String relation) {
			calls.add("commit:" + content + ":" + relation);
		}
	}

	@Implements(JPushDelegate.class)
	public static class JPush {
		@Implementation
		protected static void linkNotification(String url) {
			calls.add("linkNotification:" + url);
		}
	}

	@Implements(NewsDelegate.class)
	public static class News {
		@Implementation
		protected static String getNewsData() {
			calls.add("getNewsData:" + Thread.currentThread().getName());
			return newsData;
		}

		@Implementation
		protected static void newsLinkSkip(String href) {
			calls.add("newsLinkSkip:" + href);
		}
	}

	@Implements(CacheImageView.class)
	public static class CacheImage extends ShadowView {
		/** The game hands back the local file of a resource: here the url names that file. */
		@Implementation
		protected static String resload(String url) {
			calls.add("resload:" + url);
			return url != null && new File(url).isFile() ? url : "-1";
		}
	}

	@Implements(ViewPageDelegate.class)
	public static class ViewPage {
		@Implementation
		protected static String getURLById(int id) {
			calls.add("getURLById:" + id);
			return urlById.get(id);
		}

		@Implementation
		protected static void linkSkip(String name) {
			calls.add("linkSkip:" + name);
		}

		@Implementation
		protected static void backCalled() {
			calls.add("backCalled:");
		}

		@Implementation
		protected static void loadPageByIndex(int id) {
			calls.add("loadPageByIndex:" + id);
		}

		@Implementation
		protected static void goHistroyBack() {
			calls.add("goHistroyBack:");
		}
	}
}
