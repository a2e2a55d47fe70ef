/*
 * Downloads an update APK in the background, shows its progress in a status-bar notification and,
 * on success, passes the file to an install dialog. onStartCommand reads the url and filename
 * extras, resolves the target file under app/download/ on external storage and posts a DOWNLOAD
 * message. UpdateApkCallback then runs the download on a HandlerThread, so it reads fields that
 * were written on the main thread. The download resumes from whatever bytes the file already
 * holds. The result is accepted only if the file's size matches the remote size and its MD5 equals
 * filename.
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
import android.os.HandlerThread;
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

public class UpdateService2 extends Service {
    private final static String TAG = "UpdateService";

    /**
     * The callback never checks msg.what, so any message posted to downHandler starts a download
     * attempt.
     */
    private final static int DOWNLOAD = 1;
    
    private static final int BUFFER_SIZE = 1024;

    private int titleId = 0;

    /**
     * Both start empty, and handleMessage treats an empty url or filename as nothing to download;
     * isInsideDir rejects a filename by emptying it.
     */
    private String filename = "";
    private String url = "";

    // 下载文件存放的地方
    public File updateDir = null;
    // 下载的安装包文件
    public File updateFile = null;

    /**
     * Every notify call uses id 0, so each progress or result update replaces the one before it.
     */
    private NotificationManager updateNotificationManager = null;
    private Notification updateNotification = null;

    private Intent updateIntent = null;
    private PendingIntent updatePendingIntent = null;

    private Handler downHandler;

    @Override
    public void onCreate() {
        Log.i(TAG, "-------------oncreat");
        stopSelf();
        super.onCreate();
        // The download runs on its own looper: network calls on the main thread throw.
        HandlerThread downThread = new HandlerThread(TAG);
        downThread.start();
        downHandler = new Handler(downThread.getLooper(), new UpdateApkCallback());

    }
    
    

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "----------onstartcommand startid=" + startId);
        Log.i(TAG, "----------intent=" + intent.toString());
        Log.i(TAG, "----------flags=" + flags);
        // Each start overwrites these fields, and a message queued by an earlier start reads
        // whatever values are current when it runs.
        titleId = intent.getIntExtra("titleId", 0);
        filename = intent.getStringExtra("filename");
        url = intent.getStringExtra("url");
        // 判断是否挂在了SD卡，增加对很多内存手机的支持，找不到SD卡则无法下载文件
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // With filename abc the target is app/download/abc.apk; if storage is not mounted,
            // updateDir and updateFile keep their previous values.
            updateDir = new File(Environment.getExternalStorageDirectory(), "app/download/");
            updateFile = new File(updateDir.getPath(), filename + ".apk");
            // A filename with segments such as ../ can resolve outside the download folder;
            // updateFile is then cleared and filename emptied, so handleMessage skips the
            // download.
            if (!isInsideDir(updateDir, updateFile)) {
                updateFile = null;
                filename = "";
            }

        }

        // 获取通知管理器
        updateNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // 实例化通知
        updateNotification = new Notification();
        updateIntent = new Intent(this, MainActivity.class);
        // Until a download completes, tapping the notification opens MainActivity; handleMessage
        // swaps in an install intent on success.
        updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
        // 设置通知的图标和下载标题
        updateNotification.icon = R.drawable.ic_launcher;
        updateNotification.tickerText = "开始下载";

        // 设置通知显示的参数
        updateNotification.setLatestEventInfo(this, MainActivity.getContext().getResources().getString(R.string.app_name),
                "0%", updatePendingIntent);
        // 设置通知的显示
        updateNotificationManager.notify(0, updateNotification);
        // Sent once the extras are read: sent from onCreate it could run before them.
        downHandler.sendEmptyMessage(DOWNLOAD);
        return super.onStartCommand(intent, flags, startId);
    }
    
    @Override
    public void onDestroy() {
        Log.i(TAG, "--------------onDestroy");
        super.onDestroy();
    }

    /**
     * Canonical paths resolve .. and symbolic links, and the appended separator stops a sibling
     * such as download2 from passing as inside download; a path that cannot be resolved counts as
     * outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    class UpdateApkCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            try {
                // An empty url or filename makes the message a no-op, with no notification change.
                if (!"".equals(url) && !"".equals(filename)) {
                    if (!updateDir.exists()) {
                        updateDir.mkdirs();
                    }
                    // An absent file is created empty, so downloadUpdateFile requests from byte 0;
                    // an existing partial file is kept and resumed.
                    if (!updateFile.exists()) {
                        updateFile.createNewFile();
                    }
                    // 下载函数
                    boolean completed = downloadUpdateFile(url + "/" + filename + ".apk", updateFile);
                    if (completed) {
                        // 安装文件
                        Uri uri = Uri.fromFile(updateFile);
                        Intent installIntent = new Intent(Intent.ACTION_VIEW);
                        // This MIME type for Android packages routes the intent to the system
                        // installer.
                        installIntent.setDataAndType(uri, "application/vnd.android.package-archive");

                        // 显示下载完成
                        updatePendingIntent = PendingIntent.getActivity(UpdateService2.this, 0, installIntent, 0);
                        updateNotification.defaults = Notification.DEFAULT_SOUND;// 铃声提醒
                        updateNotification.setLatestEventInfo(UpdateService2.this, MainActivity.getContext().getResources()
                                .getString(R.string.app_name), MainActivity.getContext().getResources()
                                .getString(R.string.update_notification_download_completed), updatePendingIntent);
                        updateNotificationManager.notify(0, updateNotification);

                        // 停止服务
                        stopSelf();
                        // This code runs on the HandlerThread, so the install dialog is posted to
                        // the UI thread.
                        MainActivity.getMainActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                ((UpdateDelegate) UpdateDelegate.getUpdateDelegate()).creatInstallDialog(updateFile);
                            }
                        });
                    } else {
                        // A false result covers no network, a short transfer, a size mismatch and
                        // a failed MD5 check; the notification keeps the MainActivity pending
                        // intent.
                        stopSelf();
                        updateNotification.setLatestEventInfo(UpdateService2.this, MainActivity.getContext().getResources()
                                .getString(R.string.app_name), MainActivity.getContext().getResources()
                                .getString(R.string.update_notification_download_fault), updatePendingIntent);
                        updateNotificationManager.notify(0, updateNotification);
                    }
                }
            } catch (Exception e) {
                // Exceptions from creating the folder or file, and any that downloadUpdateFile
                // lets through, get the same fault notification as a false result.
                e.printStackTrace();
                stopSelf();
                updateNotification.setLatestEventInfo(UpdateService2.this, MainActivity.getContext().getResources()
                        .getString(R.string.app_name), MainActivity.getContext().getResources()
                        .getString(R.string.update_notification_download_fault), updatePendingIntent);
                updateNotificationManager.notify(0, updateNotification);
            }
            return false;
        }

        /**
         * 下载函数
         * 
         * @param fileUrl
         * @param saveFile
         * @return 成功判定 依据文件比较
         * @throws Exception
         */
        private boolean downloadUpdateFile(String fileUrl, File saveFile) throws Exception {
            // Without a connection it fails at once, leaving any partial file in place for a later
            // resume.
            if (!NetworkUtil.isConnect(MainActivity.getContext())) {
                return false;
            }
            URL url = new URL(fileUrl);

            // The bytes already on disk set where both the request and the write start: a
            // 4000-byte partial file asks for bytes=4000-endPosition and appends at offset 4000.
            long startPosition = saveFile.length();
            long endPosition = HttpUtil.getRemoteFileSize(fileUrl);
            long cPosition = saveFile.length();

            long downloadSize = saveFile.length();
            BufferedInputStream bis = null;
            RandomAccessFile oSavedFile = null;
            byte[] buf = new byte[BUFFER_SIZE];
            try {
                URLConnection conn = url.openConnection();
                conn.setAllowUserInteraction(true);
                conn.setRequestProperty("Range", "bytes=" + startPosition + "-" + endPosition);

                // 设置起始位置
                oSavedFile = new RandomAccessFile(saveFile, "rw");
                // Seeking to the current length appends the new bytes after the partial data
                // instead of overwriting it.
                oSavedFile.seek(saveFile.length());

                // 打开连接文件流
                bis = new BufferedInputStream(conn.getInputStream());
                // Reads until the count reaches endPosition or the stream ends; an early -1 leaves
                // the file short, and the size check below rejects it.
                while (cPosition < endPosition) {
                    int len = bis.read(buf, 0, BUFFER_SIZE);
                    if (len == -1) {
                        break;
                    }
                    oSavedFile.write(buf, 0, len);
                    cPosition += len;

                    // When the last chunk runs past endPosition, only its bytes up to endPosition
                    // are counted, plus one: with 4500 already counted, endPosition 5000 and a
                    // 1024-byte read, cPosition becomes 5524 and downloadSize becomes 4500 + (1024
                    // - 524) + 1 = 5001.
                    if (cPosition > endPosition) {
                        downloadSize = (downloadSize + (len - (cPosition - endPosition)) + 1);
                    } else {
                        downloadSize = (downloadSize + len);
                    }
                    // The percentage uses integer arithmetic, e.g. 2500 * 100 / 5000 = 50%, and
                    // the notification is refreshed once per chunk.
                    updateNotification.setLatestEventInfo(UpdateService2.this, MainActivity.getContext().getResources()
                            .getString(R.string.app_name), (downloadSize * 100) / endPosition + "%",
                            updatePendingIntent);
                    updateNotificationManager.notify(0, updateNotification);

                }
            } catch (IOException e) {
                // An IOException during the transfer is only logged; bytes already written stay in
                // the file and the checks below decide the result.
                Log.e("updateservive", e.getMessage());
            } finally {
                if (bis != null) {
                    bis.close();
                }

                if (oSavedFile != null) {
                    oSavedFile.close();
                }
            }
            Log.i(TAG, "------------endPosition=" + endPosition);
            Log.i(TAG, "------------saveFile.length()=" + saveFile.length());
            Log.i(TAG, "------------downloadSize=" + downloadSize);
            // Success needs more than 1024 bytes both remotely and counted, plus a file exactly as
            // long as the remote size; otherwise the partial file is kept for resuming.
            boolean ret = endPosition > 1024 && downloadSize > 1024 && saveFile.length() == endPosition;
            if (ret) {
                Log.i(TAG, "---------------" + fileUrl + ", " + MD5.getMD5(saveFile));
                // The file's MD5 must equal filename; on a mismatch the file is deleted, so the
                // next attempt starts from zero.
                if (MD5.getMD5(saveFile).equals(filename)) {
                    return true;
                } else {
                    FileUtil.deleteFile(saveFile);
                    return false;
                }
            } else {
                return false;
            }
        }

    }

}
