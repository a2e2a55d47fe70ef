/*
 * Runs the Cocos2d-x game and lays an AbsoluteLayout over the engine's view, so native Android
 * views can be shown on top of the game. onCreate stores the activity in a static field, which the
 * delegate classes reach through getMainActivity(). It also starts the share SDK and writes a
 * bundled image for sharing on a background thread. It then opens any external link passed in the
 * launching intent and starts the push service. Lifecycle callbacks report to MobclickAgent, and
 * the Back key and notification links are handed to the game's GL thread.
 */
package com.talnerix.mp1;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

import cn.sharesdk.framework.AbstractWeibo;

import com.baidu.android.pushservice.PushManager;
import com.talnerix.core.R;
import com.talnerix.mp1.jpush.JPushDelegate;
import com.talnerix.mp1.util.BaiduUtils;
import com.talnerix.mp1.util.ToastUtil;
import com.talnerix.mp1.viewpage.ViewPageDelegate;
import com.tencent.mm.sdk.platformtools.Log;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

public class MainActivity extends Cocos2dxActivity implements Handler.Callback{
	static {
        // Runs once when the class loads, before any instance exists, so native methods such as
        // FeedBackDelegate.commit can bind to the library.
        System.loadLibrary("game");
    }
    /**
     * Null until onCreate runs, so the static page and event methods pass null to MobclickAgent if
     * called before then.
     */
    private static MainActivity mainActivity = null;
    public AbsoluteLayout extendViewContainer = null;
    public String innerUrl = null;
    public static String SHARE_IMAGE;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Both fields are set before super.onCreate, so code reached during the superclass setup
    	// can already use getMainActivity() and the container.
    	mainActivity = this;
    	extendViewContainer = new AbsoluteLayout(this);
        // The superclass sets the engine's content view. The overlay container is then added with
        // addContentView, filling the screen above it.
        super.onCreate(savedInstanceState);
        //设置内容view
        this.addContentView(extendViewContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        //初始化分享sdk
        AbstractWeibo.initSDK(this);
        // The Handler is created on the UI thread, so message 1, posted 100 ms after the image is
        // written, comes back to handleMessage there.
        final Handler handler=new Handler(this);
        Thread t=new Thread(){
			public void run() {
				initImagePath();
				handler.sendEmptyMessageDelayed(1, 100);		
			}
        };
        t.start();
      //保存通知内带的链接地址
        innerUrl = getIntent().getStringExtra("url");
        
        // An "exbrowser" extra that is present and non-empty opens at once in an external viewer
        // through actionView.
        String browse = getIntent().getStringExtra("exbrowser");
        if (browse != null && !browse.equals("")) {
        	actionView(browse);
        }
        // The key is looked up with BaiduUtils.getMetaValue under the name "api_key".
        PushManager.startWork(getApplicationContext(),
                0, 
                BaiduUtils.getMetaValue(MainActivity.this, "api_key"));
    }
    /**
     * Uses external storage when it is mounted and its root exists, otherwise the app's internal
     * files directory. It writes R.drawable.pic there as pic.jpg at JPEG quality 100. Any
     * Throwable leaves SHARE_IMAGE null, so readers must handle null. The field is also set on the
     * worker thread before the file is complete.
     */
    private void initImagePath() {
    	try {

    		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.getExternalStorageDirectory().exists()) {
    			SHARE_IMAGE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/pic.jpg";
    		} else {
    			SHARE_IMAGE = getApplication().getFilesDir().getAbsolutePath() + "/pic.jpg";
    		}
    		File file = new File(SHARE_IMAGE);
    		file.createNewFile();
    		Bitmap pic = BitmapFactory.decodeResource(getResources(), R.drawable.pic);
    		FileOutputStream fos = new FileOutputStream(file);
    		// The finally block closes the stream even when compress or flush throws; the outer
    		// catch then clears SHARE_IMAGE.
    		try {
    			pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
    			fos.flush();
    		} finally {
    			fos.close();
    		}
    	} catch (Throwable t) {
    		t.printStackTrace();
    		SHARE_IMAGE = null;
    	}
    }
    @Override
    public boolean handleMessage(Message msg) {
    	// Returns false for every message, including the one posted after the image is written, so
    	// no action is taken here.
    	return false;
    }
    public void removeExtendViewContainerAllView() {
    	extendViewContainer.removeAllViews();
    }
    public void addViewToExtendViewContainer(View view, ViewGroup.LayoutParams layoutparams) {
    	// Clearing first means the container holds at most one view added through this method.
    	extendViewContainer.removeAllViews();
    	extendViewContainer.addView(view, layoutparams);
    }
    public static MainActivity getMainActivity()
    {
        return mainActivity;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back is always reported as consumed. Its handling runs on the GL thread through
    	// ViewPageDelegate.backCalled, and all other keys go to the superclass.
    	boolean handled = true;
    	switch (keyCode) {
	        case KeyEvent.KEYCODE_BACK:
	        	mGLSurfaceView.queueEvent(new Runnable() {
	        		public void run() {
	        			ViewPageDelegate.backCalled();
	        		}
	        	});
	        	break;
	        default:
	        	handled = super.onKeyDown(keyCode, event);
	        	break;
	    }  
    	return handled;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //结束应用
        MobclickAgent.onKillProcess(this);
        //停止分享sdk
        AbstractWeibo.stopSDK(this);
    }
    @Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
    @Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
    /**
     * 其他方法
     */
    public static void pageBegin(String pageName) {
    	MobclickAgent.onEventBegin(mainActivity, pageName);
    }
    public static void pageEnd(String pageName) {
    	MobclickAgent.onEventEnd(mainActivity, pageName);
    }
    public static void customEvent(String eventType) {
    	// Each call records two events: one with eventType as both id and label, and one with the
    	// id alone.
    	MobclickAgent.onEvent(mainActivity, eventType, eventType);
    	MobclickAgent.onEvent(mainActivity, eventType);
    }
    private static void actionView(String url) {
    	Log.d("NotificationReceiver", url);
		Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        // This method is static, so it starts the activity through getMainActivity() rather than
        // this.
        getMainActivity().startActivity(it);
	}
    public void innerView(final String url) {
    	// Queued onto the GL thread, so JPushDelegate.linkNotification runs alongside the engine
    	// rather than on the UI thread.
    	getMainActivity().mGLSurfaceView.queueEvent(new Runnable() { 
    		public void run() {
    			JPushDelegate.linkNotification(url);
    		}
    	});
    }
    public void showToast(String msg) {
    			ToastUtil.showToast(MainActivity.getMainActivity().getContext(), msg, 1000);
    }
    /**
     * Splits on every comma and keeps empty pieces. For example, "a,,b" gives [a, "", b], "a,"
     * gives [a, ""], and "" gives [""].
     */
    private List<String> getTagsList(String originalText) {
        List<String> tags = new ArrayList<String>();
        int indexOfComma = originalText.indexOf(',');
        String tag;
        while (indexOfComma != -1) {
            tag = originalText.substring(0, indexOfComma);
            tags.add(tag);
            
            originalText = originalText.substring(indexOfComma+1);
            indexOfComma = originalText.indexOf(',');
        }
        
        tags.add(originalText);
        return tags;
    }
}
