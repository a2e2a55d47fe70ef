/*
 * Keeps one lazily created instance that owns a full wake lock from the main activity's power
 * service and reads the installed package's version name. The lock is taken and freed only through
 * the held-state checks in acquire and release.
 */
package com.talnerix.mp1.setting;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.PowerManager;

import com.talnerix.mp1.MainActivity;

public class SettingDelegate {

	private static Object settingDelegate = null;

	private PowerManager powerManager = null;

	private PowerManager.WakeLock wakeLock = null;

	private SettingDelegate() {
		// The main activity must already exist when the instance is first built; the lock is
		// created here but not acquired.
		powerManager = (PowerManager) MainActivity.getMainActivity().getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "MainActivity");
	}

	private void acquire(){
		if(null != wakeLock){
			// Acquiring only when not held keeps a single hold on the reference-counted lock, so
			// one release frees it.
			if(!wakeLock.isHeld()){
				wakeLock.acquire();
			}
		}
	}

	private void release(){
		if(null != wakeLock){
			// Releasing only while held avoids the runtime exception Android throws for releasing
			// an unheld wake lock.
			if(wakeLock.isHeld()){
				wakeLock.release();
			}
		}
	}

	private static Object getSettingDelegate() {
		if (null == settingDelegate) {
			settingDelegate = new SettingDelegate();
		}
		return settingDelegate;
	}

	private void acquireWakeLock() {
		acquire();
	}

	private void releaseWakeLock() {
		release();
	}

	private String getCurrentVersion(){
		String versionName;
		try {
			PackageInfo packageInfo = MainActivity.getMainActivity().getPackageManager().getPackageInfo(MainActivity.getMainActivity().getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			// Any lookup failure gives the string -1 rather than null.
			versionName = "-1";
		}
		return versionName;
	}

}
