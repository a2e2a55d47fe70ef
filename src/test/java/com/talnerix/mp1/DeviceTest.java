/*
 * Checks the device-facing delegates that the game calls by name, using Jni.call so that private
 * methods are reached too: the network delegate's connection flag, the setting delegate's wake
 * lock and version, and the system-info getters with their fallback strings. Each test first
 * starts MainActivity through MainActivityTest.start. It then sets the Robolectric-shadowed system
 * services so that each delegate reads known values.
 */
package com.talnerix.mp1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.talnerix.mp1.network.NetworkDelegate;
import com.talnerix.mp1.setting.SettingDelegate;
import com.talnerix.mp1.systeminfo.SystemInfoDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWifiInfo;

/** Network state, wake lock and version, device info. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

	@Test
	public void networkStateIsOneOnlyWhenConnected() throws Throwable {
		// The activity is started before the delegate is fetched and queried.
		MainActivity activity = MainActivityTest.start(null, null);
		Object network = NetworkDelegate.getNetworkDelegate();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Three cases are checked in turn: a connected Wi-Fi network must give 1, and both a
		// disconnected network and no active network at all must give 0.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Jni.call returns the result boxed, so this compares Integer 1 with it, and the assert
		// passes only if getNetWork returns an int.
		assertEquals(1, Jni.call(network, "getNetWork"));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertEquals(0, Jni.call(network, "getNetWork"));
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(0, Jni.call(network, "getNetWork"));
	}

	@Test
	public void wakeLockIsHeldThenReleasedAndVersionIsTheManifests() throws Throwable {
		MainActivityTest.start(null, null);
		// Because the target passed is a Class, Jni.call invokes getSettingDelegate as a static
		// method with a null receiver.
		Object setting = Jni.call(SettingDelegate.class, "getSettingDelegate");
		Jni.call(setting, "acquireWakeLock");
		// getLatestWakeLock sees the most recently created lock, so this checks the lock that
		// acquireWakeLock made, and then that releaseWakeLock let go of that same lock.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		Jni.call(setting, "releaseWakeLock");
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals("1.0.0", Jni.call(setting, "getCurrentVersion"));
	}

	@Test
	public void deviceInfoComesFromTheServicesWithPlaceholdersForEmptyValues() {
		MainActivity activity = MainActivityTest.start(null, null);
		// READ_PHONE_STATE is granted first because the telephony getters below read identifiers
		// that Android guards with that permission.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		WifiManager wm = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("ac:de:48:00:11:22");
		shadowOf(wm).setConnectionInfo(wifi);
		shadowOf(tm).setDeviceId("860000000000001");
		shadowOf(tm).setLine1Number("13800000000");
		shadowOf(tm).setNetworkOperator("46000");
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		shadowOf(tm).setSubscriberId("460001234567890");
		assertEquals("ac:de:48:00:11:22", SystemInfoDelegate.getMacAddress());
		assertEquals("860000000000001", SystemInfoDelegate.getDeviceId());
		assertEquals("13800000000", SystemInfoDelegate.getLine1Number());
		assertEquals("46000", SystemInfoDelegate.getNetworkOperator());
		// TelephonyManager.NETWORK_TYPE_LTE is 13, so the network type comes back as the
		// constant's number written as decimal text.
		assertEquals("13", SystemInfoDelegate.getNetworkType());
		assertEquals("460001234567890", SystemInfoDelegate.getSubscriberId());
		// The model is the manufacturer and the model joined with no separator between them.
		assertEquals(Build.MANUFACTURER + Build.MODEL, SystemInfoDelegate.getModel());
		assertEquals("35", SystemInfoDelegate.getSDKVersion());
		assertEquals(Build.VERSION.RELEASE, SystemInfoDelegate.getReleaseVersion());
		android.util.DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// The pixel string is the display width, an asterisk, then the height.
		assertEquals(dm.widthPixels + "*" + dm.heightPixels, SystemInfoDelegate.getPixels());
		String state = SystemInfoDelegate.getDeviceState();
		// The combined state text starts each entry on a new line as name = value; only two of its
		// entries are checked here.
		assertTrue(state.contains("\nDeviceId(IMEI) = 860000000000001") && state.contains("\nMacAdress = ac:de:48:00:11:22"));

		// The sources are now blanked: an empty, a whitespace-only or a null value must each make
		// that getter return its own fixed placeholder string instead of the raw value.
		shadowOf(wifi).setMacAddress("");
		shadowOf(tm).setDeviceId(" ");
		shadowOf(tm).setLine1Number(null);
		shadowOf(tm).setNetworkOperator("");
		assertEquals("不能获取到mac地址", SystemInfoDelegate.getMacAddress());
		assertEquals("不能获取到DeviceID", SystemInfoDelegate.getDeviceId());
		assertEquals("不能获取到手机号码", SystemInfoDelegate.getLine1Number());
		assertEquals("不能获取到网络运营商", SystemInfoDelegate.getNetworkOperator());
	}
}
