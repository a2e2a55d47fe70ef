/*
 * Downloads an update APK on a worker thread, shows progress in one notification, verifies the
 * file by size and MD5, then offers installation. onStartCommand reads the titleId, filename and
 * url extras, picks the target file, posts a 0% notification and starts an UpdateRunnable. The
 * runnable downloads, resuming after any bytes already in the file, and sends at most one complete
 * or fail message to its handler. The handler updates the notification, stops the service and, on
 * success, asks UpdateDelegate for the install dialog.
 */
package com.talnerix.mp1.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.talnerix.core.R;
import com.talnerix.mp1.MainActivity;
import com.talnerix.mp1.util.FileUtil;
import com.talnerix.mp1.util.HttpUtil;
import com.talnerix.mp1.util.NetworkUtil;
import com.tencent.mm.algorithm.MD5;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;

public class UpdateService extends Service {
	private static final String TAG = "UpdateService";
	private int titleId = 0;
	private String filename = "";
	private String url = "";
	public File updateDir = null;
	public File updateFile = null;

	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "----------onstartcommand startid="+startId);
		Log.i(TAG, "----------intent="+intent.toString());
		Log.i(TAG, "----------flags="+flags);

		titleId = intent.getIntExtra("titleId",0);
		filename = intent.getStringExtra("filename");
		url = intent.getStringExtra("url");

		// External storage is used only when mounted, otherwise the app's cache directory;
		// filename abc becomes app/download/abc.apk or cache/abc.apk.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			updateDir = new File(Environment.getExternalStorageDirectory(),
					"app/download/");
			updateFile = new File(updateDir.getPath(), filename + ".apk");
		} else {
			updateDir = new File(getCacheDir(), "");
			updateFile = new File(updateDir.getPath(), filename + ".apk");
		}

		updateNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		updateNotification = new Notification();
		updateIntent = new Intent(this, MainActivity.class);
		// While downloading, tapping the notification reopens MainActivity.
		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
		updateNotification.icon = R.drawable.ic_launcher;
		updateNotification.tickerText = "开始下载";
		updateNotification.setLatestEventInfo(this, MainActivity.getContext().getResources().getString(R.string.app_name), "0%", updatePendingIntent);
		// Id 0 is reused by every later notify, so each update replaces this notification.
		updateNotificationManager.notify(0, updateNotification);

		new Thread(new UpdateRunnable()).start();
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	public void onCreate() {
		Log.i(TAG, "-------------oncreat");
		stopSelf();
		super.onCreate();
	}
	@Override
	public void onDestroy() {
		Log.i(TAG, "--------------onDestroy");
		super.onDestroy();
	}

	class UpdateRunnable implements Runnable {
		private static final int BUFFER_SIZE = 1024;
		private static final int DOWNLOAD_COMPLETE = 0;
		private static final int DOWNLOAD_FAIL = 1;
		/**
		 * Built when the runnable is constructed in onStartCommand on the main thread, so
		 * handleMessage runs there and can show the install dialog.
		 */
		private Handler updateHandler = new Handler() { 
			public void handleMessage(Message msg) { 
				switch (msg.what) { 
				case DOWNLOAD_COMPLETE: 
					Uri uri = Uri.fromFile(updateFile); 
					Intent intent = new Intent(Intent.ACTION_VIEW); 
					intent.setDataAndType(uri, "application/vnd.android.package-archive"); 
					// On success the notification's tap target becomes the installer intent for
					// the saved file.
					updatePendingIntent = PendingIntent.getActivity(UpdateService.this, 0, intent, 0); 
					updateNotification.defaults = Notification.DEFAULT_SOUND; 
					updateNotification.setLatestEventInfo(UpdateService.this, MainActivity.getContext().getResources().getString(R.string.app_name), MainActivity.getContext().getResources().getString(R.string.update_notification_download_completed), updatePendingIntent); 
					updateNotificationManager.notify(0, updateNotification); 
					stopSelf();
					UpdateDelegate ud = (UpdateDelegate)UpdateDelegate.getUpdateDelegate();
					ud.creatInstallDialog(updateFile);
					break; 
				case DOWNLOAD_FAIL: 
					stopSelf();
					// On failure the earlier tap target, which opens MainActivity, is kept.
					updateNotification.setLatestEventInfo(UpdateService.this, MainActivity.getContext().getResources().getString(R.string.app_name), MainActivity.getContext().getResources().getString(R.string.update_notification_download_fault), updatePendingIntent); 
					updateNotificationManager.notify(0, updateNotification); 
					break; 
				default: 
					stopSelf();
				} 
			} 
		}; 
		/**
		 * One message is obtained up front; run sets its what and sends it at most once.
		 */
		Message message = updateHandler.obtainMessage();
		public void run() { 
			message.what = DOWNLOAD_COMPLETE;
			try {
				// An empty url or filename skips the download and sends no message.
				if (!"".equals(url)&&!"".equals(filename)) {
					if (!updateDir.exists()) {
						updateDir.mkdirs();
					}
					// An existing file is kept, and its length becomes the resume point in
					// downloadUpdateFile.
					if (!updateFile.exists()) {
						updateFile.createNewFile();
					}
					// For url base and filename abc the request goes to base/abc.apk.
					boolean completed=downloadUpdateFile(url+"/"+filename + ".apk", updateFile); 
					if (completed) {
						updateHandler.sendMessage(message); 
					}else {
						message.what = DOWNLOAD_FAIL;
						updateHandler.sendMessage(message); 
					}
				}
			} catch (Exception ex) {
				// Any exception, including ones thrown out of downloadUpdateFile, is reported as
				// failure.
				ex.printStackTrace();
				message.what = DOWNLOAD_FAIL;
				updateHandler.sendMessage(message); 
			} 
		}


		public boolean downloadUpdateFile(String downloadUrl, File saveFile) 
				throws Exception { 
			Log.i(TAG, "------------------------downloadUrl=" + downloadUrl);
			// Without a connection nothing is requested and the result is false.
			if (NetworkUtil.isConnect(MainActivity.getContext())) {
				URL url = new URL(downloadUrl);                       
				// Start, current position and counted bytes all begin at the existing file length,
				// so a partial file is resumed rather than restarted.
				long startPosition = saveFile.length();
				long endPosition=HttpUtil.getRemoteFileSize(downloadUrl);
				long curPosition = saveFile.length();
				long downloadSize =saveFile.length();
				RandomAccessFile fileOut = null;  
				BufferedInputStream inputStream = null;
				try { 
					//打开URL连接 
					URLConnection con = url.openConnection(); 
					//设置起始位置、结束位置 
					con.setAllowUserInteraction(true); 
					// HTTP range ends are inclusive; with 2000 bytes on disk and a remote size of
					// 5000 this asks for bytes=2000-5000.
					con.setRequestProperty("Range", "bytes=" + startPosition + "-" + endPosition); 
					fileOut = new RandomAccessFile(saveFile, "rw"); 
					//设置开始写文件的位置 
					fileOut.seek(saveFile.length()); 
					inputStream = new BufferedInputStream(con.getInputStream()); 
					// 写入到文件（注意文件保存路径的后面一定要加上文件的名称） 
					//计算百分比
					updateNotification.setLatestEventInfo(UpdateService.this, MainActivity.getContext().getResources().getString(R.string.app_name), String.valueOf((100*downloadSize/endPosition))+"%", updatePendingIntent); 
					updateNotificationManager.notify(0, updateNotification); 

					//开始下载
					byte[] buffer = new byte[BUFFER_SIZE]; 
					int numread = 0;
					// Stops when the position reaches the remote size or the stream ends.
					while (curPosition < endPosition) { 
						numread = inputStream.read(buffer, 0, BUFFER_SIZE); 
						if (numread == -1) {  
							break; 
						} 
						//把buffer里面的东西写入文件中
						fileOut.write(buffer, 0 ,numread);                   

						//存储下载原始文件的位置
						curPosition = curPosition + numread;
						//超出结束位置时修正已下载大小
						if(curPosition>endPosition){
							// When a read passes the end, only the bytes up to it plus one are
							// counted: with end 5000, a 1000-byte read from 4500 reaches 5500 and
							// adds 1000-500+1 = 501.
							downloadSize += (numread - (curPosition - endPosition))+1;
						}else{
							downloadSize += numread;
						}
						// Notifies whenever the integer percent is a multiple of 5, so several
						// reads within one such percent each renotify.
						if ((100*downloadSize/endPosition)%5==0) {
							//计算百分比
							updateNotification.setLatestEventInfo(UpdateService.this, MainActivity.getContext().getResources().getString(R.string.app_name), String.valueOf((100*downloadSize/endPosition))+"%", updatePendingIntent); 
							updateNotificationManager.notify(0, updateNotification); 
						}
					}
				} catch (IOException e) {                             
					// A read or connection error is only logged; the checks below decide the
					// result from the file length.
					Log.e("updateservive", e.getMessage());  
				} finally {
					if (null != inputStream) {
						inputStream.close();
					}
					if (null != fileOut) {
						fileOut.close();
					}
				}
				Log.i(TAG, "------------endPosition="+endPosition);
				Log.i(TAG, "------------saveFile.length()="+saveFile.length());
				Log.i(TAG, "------------downloadSize="+downloadSize);
				// Success needs the remote size and counted bytes both above 1024 and the file
				// length equal to the remote size. Otherwise false is returned and the partial
				// file stays for a later resume.
				if (endPosition>1024 && downloadSize>1024 && saveFile.length()==endPosition) {
					Log.i(TAG, "---------------"+downloadUrl+", "+MD5.getMD5(saveFile));
					// The file's MD5 must equal filename; on mismatch the file is deleted, so the
					// next attempt starts from zero.
					if(!MD5.getMD5(saveFile).equals(filename)){
						FileUtil.deleteFile(saveFile);
						return false;
					}
				}else {
					return false;
				}
				return true;
			}else {
				return false;
			}
		} 
	} 
}
