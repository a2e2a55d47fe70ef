/*
 * Drives the app's update download end to end against a local HTTP server that serves byte arrays
 * from files and records every requested path in requests. A test either raises the update dialog
 * by calling "update" on the UpdateDelegate through Jni and follows it to the started
 * UpdateService, or builds the intent for UpdateService or UpdateService2 itself. It then polls
 * the progress notification until its text stops ending in "%". serve names a file by its own MD5
 * so the service's checksum passes, or by a fixed name so it fails.
 */
package com.talnerix.mp1.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.talnerix.core.R;
import com.talnerix.mp1.Jni;
import com.talnerix.mp1.MainActivity;
import com.talnerix.mp1.MainActivityTest;
import com.tencent.mm.algorithm.MD5;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The update download through both services. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * Keyed by request path such as "/app/<name>.apk"; concurrent because the server thread reads
	 * it while the test thread writes it.
	 */
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	/**
	 * Every path the server saw, in arrival order; a test clears it and later checks whether it is
	 * still empty.
	 */
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	private HttpServer server;
	private String url;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build url.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().getPath());
			byte[] body = files.get(exchange.getRequestURI().getPath());
			// A missing path answers 404 with no body (-1); otherwise the exact length is sent as
			// the content length.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				if (body != null) out.write(body);
			} catch (Exception ignored) {
				// the size request closes without reading the body
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/app";
		// The activity whose system services and application the helpers and assertions read.
		activity = MainActivityTest.start(null, null);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** A file of the given size served under the given name, or under its own MD5. */
	private String serve(int size, String name) throws Exception {
		byte[] body = new byte[size];
		// Seeding with the size gives the same bytes, and so the same MD5 name, on each call with
		// that size.
		new Random(size).nextBytes(body);
		// The bytes go through a temp file only because MD5.getMD5 takes a File; with a null name
		// the lower-case hex MD5 becomes the name.
		File tmp = File.createTempFile("apk", null);
		Files.write(tmp.toPath(), body);
		String filename = name != null ? name : MD5.getMD5(tmp);
		// Served under url's "/app" path plus the name and ".apk".
		files.put("/app/" + filename + ".apk", body);
		return filename;
	}

	private String notificationText() {
		// Notification id 0 carries the download state: a percentage while running, then the
		// completed or fault string.
		Notification n = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	private String awaitEnd() throws InterruptedException {
		// Waits up to 200 rounds of 20 ms, about four seconds, while the text still ends in "%";
		// unlike runService it never idles the main looper.
		for (int i = 0; i < 200 && notificationText().endsWith("%"); i++) {
			Thread.sleep(20);
		}
		// Read again after the loop, so on a timeout the last percentage comes back and the
		// caller's assertEquals fails on it.
		return notificationText();
	}

	private UpdateService runService(Intent intent) throws InterruptedException {
		// startCommand delivers the intent; the same four-second poll then idles the main looper
		// each round so that posted work, such as the install dialog, runs.
		UpdateService service = Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1).get();
		for (int i = 0; i < 200 && notificationText().endsWith("%"); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return service;
	}

	private static Intent intent(Class<?> service, String url, String filename) {
		// The extras filename and url match the ones the update dialog's intent carries, as the
		// first test checks.
		return new Intent().setClassName("com.talnerix.dota2", service.getName())
				.putExtra("titleId", R.string.app_name).putExtra("filename", filename).putExtra("url", url);
	}

	@Test
	public void updateDialogStartsTheServiceWhichDownloadsChecksAndOffersInstall() throws Throwable {
		// 3000 bytes named by their own MD5, so the checksum step passes.
		String filename = serve(3000, null);
		Jni.call(com.talnerix.mp1.update.UpdateDelegate.getUpdateDelegate(), "update", url, filename);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.update_dialog_title), shadowOf(dialog).getTitle().toString());
		// Clicking OK starts the service; idling the looper lets that finish before the started
		// service is read.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(activity.getApplication()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
		assertEquals(filename, start.getStringExtra("filename"));
		assertEquals(url, start.getStringExtra("url"));

		UpdateService service = runService(start);
		assertEquals(activity.getString(R.string.update_notification_download_completed), notificationText());
		// The saved file hashes to the requested name, so the whole body was written.
		assertEquals(filename, MD5.getMD5(service.updateFile));
		AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.install_dialog_title), shadowOf(install).getTitle().toString());
		// The install button must open ACTION_VIEW with the package-archive type on the downloaded
		// file's path.
		install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/vnd.android.package-archive", view.getType());
		assertEquals(service.updateFile.getAbsolutePath(), view.getData().getPath());
	}

	@Test
	public void cancelDismissesTheUpdateDialog() throws Throwable {
		// Any name will do, since cancel must never lead to a download.
		Jni.call(com.talnerix.mp1.update.UpdateDelegate.getUpdateDelegate(), "update", url, "x");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// Null means no service intent was queued.
		assertNull(shadowOf(activity.getApplication()).getNextStartedService());
	}

	@Test
	public void wrongMd5SmallFileNoServerOrNoNetworkFail() throws Exception {
		String fault = activity.getString(R.string.update_notification_download_fault);
		// Served under a fixed name rather than its own MD5, so the checksum fails and the file
		// must be removed.
		String wrong = serve(3000, "0123456789abcdef0123456789abcdef");
		UpdateService service = runService(intent(UpdateService.class, url, wrong));
		assertEquals(fault, notificationText());
		assertFalse(service.updateFile.exists());

		// Named by its own MD5, yet at 1000 bytes the test still expects the fault.
		String small = serve(1000, null);
		runService(intent(UpdateService.class, url, small));
		assertEquals(fault, notificationText());

		String closed = "http://127.0.0.1:" + server.getAddress().getPort() + "/gone";
		// With the server stopped the connection is refused and the run must end in the fault.
		server.stop(0);
		runService(intent(UpdateService.class, closed, small));
		assertEquals(fault, notificationText());

		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Cleared so that the emptiness check below covers only this run.
		requests.clear();
		runService(intent(UpdateService.class, url, wrong));
		assertEquals(fault, notificationText());
		assertTrue(requests.isEmpty());
	}

	/** Starts the command directly, so the main looper does not turn. */
	private UpdateService2 start2(String filename) {
		Intent intent = intent(UpdateService2.class, url, filename);
		// Built and created without startCommand; onStartCommand is then called directly.
		UpdateService2 service = Robolectric.buildService(UpdateService2.class, intent).create().get();
		service.onStartCommand(intent, 0, 1);
		return service;
	}

	@Test
	public void secondServiceDownloadsThroughItsHandlerAndStaysInItsFolder() throws Exception {
		// Reports external storage as mounted for this service.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String filename = serve(4096, null);
		UpdateService2 service = start2(filename);
		assertEquals(activity.getString(R.string.update_notification_download_completed), awaitEnd());
		assertEquals(filename, MD5.getMD5(service.updateFile));
		// The install dialog follows completion later, so wait up to 100 rounds of 20 ms, turning
		// the looper, until one appears.
		for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(activity.getString(R.string.install_dialog_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// Same size but a fixed name, so the checksum fails and the file must be gone afterwards.
		String wrong = serve(4096, "ffffffffffffffffffffffffffffffff");
		service = start2(wrong);
		assertEquals(activity.getString(R.string.update_notification_download_fault), awaitEnd());
		assertFalse(service.updateFile.exists());

		requests.clear();
		// A file is served at that exact path, so only the service's own refusal keeps the request
		// count at zero.
		files.put("/app/../../evil.apk", new byte[2048]);
		service = start2("../../evil");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(service.updateFile);
		assertTrue(requests.isEmpty());
		// The name with ".." segments is refused before any download: no file, no request, and the
		// notification stays at "0%".
		assertEquals("0%", notificationText());
	}
}
