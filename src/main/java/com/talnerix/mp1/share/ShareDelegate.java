/*
 * Keeps one lazily created instance whose openShare launches the share library's grid activity and
 * fills its form from intent extras. The extras carry the app name and share strings from
 * resources, fixed page addresses, the launcher icon, and MainActivity.SHARE_IMAGE as the image,
 * thumbnail and app path.
 */
package com.talnerix.mp1.share;

import android.content.Intent;

import cn.sharesdk.onekeyshare.ShareAllGird;

import com.talnerix.core.R;
import com.talnerix.mp1.MainActivity;

public class ShareDelegate {

	public static Object shareDelegate = null;

	private ShareDelegate() {

	}

	/**
	 * 分享
	 */
	private void share() {
		// Private entry that only forwards to openShare.
		openShare();
	}
	public void openShare() {
		Intent intent = new Intent(MainActivity.getContext(), ShareAllGird.class);
		intent.putExtra("notif_icon", R.drawable.ic_launcher);
		intent.putExtra("notif_title", MainActivity.getContext().getString(R.string.app_name));
		intent.putExtra("title", MainActivity.getContext().getString(R.string.share));
		intent.putExtra("titleUrl", "http://sharesdk.cn");
		intent.putExtra("text",MainActivity.getContext().getString(R.string.share_content));
		intent.putExtra("imagePath", MainActivity.SHARE_IMAGE);
		intent.putExtra("url", "http://app.gamesite.example/ws/apps/app.html");
		intent.putExtra("thumbPath", MainActivity.SHARE_IMAGE);	// 确保thumbPath是在你的sdcard中存在的；
		intent.putExtra("appPath", MainActivity.SHARE_IMAGE);
		intent.putExtra("comment", MainActivity.getContext().getString(R.string.share));
		intent.putExtra("site", MainActivity.getContext().getString(R.string.app_name));
		intent.putExtra("siteUrl", "http://app.gamesite.example/ws/apps/app.html");
		intent.putExtra("silent", false);
		// Started from the main activity's context, so that context must be available when
		// openShare runs.
		MainActivity.getContext().startActivity(intent);
	}


	public void hitGridView() {
	}

	public static Object getShareDelegate() {
		if (null == shareDelegate) {
			shareDelegate = new ShareDelegate();
		}
		return shareDelegate;
	}

}
