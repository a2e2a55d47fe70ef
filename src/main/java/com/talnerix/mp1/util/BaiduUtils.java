package com.talnerix.mp1.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class BaiduUtils {

	/**
	 * The application meta-data value named key in the manifest, or null when it is absent.
	 */
	public static String getMetaValue(Context context, String key) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			return ai.metaData == null ? null : ai.metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
