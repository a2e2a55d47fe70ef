/*
 * Keeps one lazily created instance that runs the two prompts of the update flow. The first asks
 * whether to download and, on confirm, starts UpdateService with the app name id, file name and
 * base URL. UpdateService later calls creatInstallDialog with the saved file, and confirming that
 * dialog hands the APK to the system installer. Both dialogs use the main activity's context and
 * are built on the UI thread: update posts there, and UpdateService calls from its main-thread
 * handler.
 */
package com.talnerix.mp1.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.talnerix.core.R;
import com.talnerix.mp1.MainActivity;

import java.io.File;

public class UpdateDelegate {

	public static Object updateDelegate = null;

	private UpdateDelegate() {

	}

	/**
	 * 第一次弹窗提示
	 * @param url
	 * @param filename
	 */
	public void creatUpdateDialog(final String url,final String filename) {
		Context cxt = MainActivity.getMainActivity().getContext();
		AlertDialog.Builder alert = new AlertDialog.Builder(cxt);               
		alert.setTitle(R.string.update_dialog_title)           
		.setMessage(R.string.update_dialog_content)               
		.setPositiveButton(R.string.update_dialog_btn_up, new DialogInterface.OnClickListener() {                   
			@Override                   
			public void onClick(DialogInterface dialog, int which) {
				Context context = MainActivity.getMainActivity().getContext();
				Intent updateIntent = new Intent(context, UpdateService.class);
				updateIntent.putExtra("titleId", R.string.app_name);//网游的名字
				// UpdateService saves the download as this name plus .apk and requires the file's
				// MD5 to equal this name.
				updateIntent.putExtra("filename", filename);//下次下载的文件名
				// Used as a base: the service fetches url/filename.apk.
				updateIntent.putExtra("url", url);//网游的url地址
				MainActivity.getMainActivity().startService(updateIntent);
			}               
		})               
		.setNegativeButton(R.string.update_dialog_btn_cannel, new DialogInterface.OnClickListener() {                 
			@Override                   
			public void onClick(DialogInterface dialog, int which) {                       
				// Declining only closes the dialog; nothing is downloaded.
				dialog.dismiss();                   
			}               
		});                
		alert.create().show();    
	}

	/**
	 * 显示是否安装
	 */
	public void creatInstallDialog(final File updateFile) {
		Context cxt = MainActivity.getMainActivity().getContext();
		AlertDialog.Builder alert = new AlertDialog.Builder(cxt);               
		alert.setTitle(R.string.install_dialog_title)           
		.setMessage(R.string.install_dialog_content)               
		.setPositiveButton(R.string.install_dialog_btn_up, new DialogInterface.OnClickListener() {                   
			@Override                   
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri.fromFile(updateFile);
				Intent updateIntent = new Intent(Intent.ACTION_VIEW);
				// The APK MIME type makes the system package installer handle the view intent.
				updateIntent.setDataAndType(uri, "application/vnd.android.package-archive");
				MainActivity.getMainActivity().startActivity(updateIntent);
			}               
		})               
		.setNegativeButton(R.string.install_dialog_btn_cannel, new DialogInterface.OnClickListener() {                 
			@Override                   
			public void onClick(DialogInterface dialog, int which) {                       
				dialog.dismiss();                   
			}               
		});                

		alert.create().show();  
	}

	public static Object getUpdateDelegate () {
		if (null == updateDelegate) {
			updateDelegate = new UpdateDelegate();
		}
		return updateDelegate;
	}

	private void update(final String url, final String filename) {
		//在主线程中创建dialog，随之runOnUiThread
		MainActivity.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				creatUpdateDialog(url, filename);
			}
		});
	}
}
