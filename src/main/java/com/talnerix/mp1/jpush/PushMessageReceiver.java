package com.talnerix.mp1.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.talnerix.mp1.MainActivity;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class PushMessageReceiver extends BroadcastReceiver {
    public static final String TAG = PushMessageReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, ">>> Receive intent: \r\n" + intent);
        if (intent.getAction().equals("com.baidu.android.pushservice.action.MESSAGE")) {
            String message = intent.getExtras().getString(
                    "message_string");
            Log.i(TAG, "onMessage: " + message);
        } else if (intent.getAction().equals("com.baidu.android.pushservice.action.RECEIVE")) {
            String method = intent.getStringExtra("method");
            // The error code comes from the "error_msg" extra read as an int, and is 0 when that
            // extra is absent.
            int errorCode = intent.getIntExtra("error_msg", 0);
            // The content bytes are decoded with the platform default charset.
            String content = new String(
                    intent.getByteArrayExtra("content"));
            Log.d(TAG, "onMessage: method : " + method);
            Log.d(TAG, "onMessage: result : " + errorCode);
            Log.d(TAG, "onMessage: content : " + content);

            Intent responseIntent = new Intent(
                    "bccsclient.action.RESPONSE");
            responseIntent.putExtra("method", method);
            responseIntent.putExtra("errcode", errorCode);
            responseIntent.putExtra("content", content);
            responseIntent.setClass(context, MainActivity.class);
            responseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Log.d(TAG + "-------", content);
        } else if (intent.getAction().equals(
                "com.baidu.android.pushservice.action.notification.CLICK")) {
            Log.d(TAG, "intent=" + intent.toUri(0));
            String url = intent.getStringExtra("extra_extra_custom_content");
            if(url!= null && !url.trim().equals("")){
                Object obj = JSONValue.parse(url);
                Log.d("--------",obj.toString());
                JSONObject jObj = (JSONObject) obj;
                Log.d("--------",jObj.toString());
                Object urlValue = jObj.get("url");
                if (urlValue != null && !String.valueOf(urlValue).isEmpty()) {
                    Log.d("--------", jObj.get("url").toString());
                    url = jObj.get("url").toString();
                    // With no activity instance, MainActivity is launched instead;
                    // FLAG_ACTIVITY_NEW_TASK is required because the receiver's context is not an
                    // activity.
                    if (MainActivity.getMainActivity() == null) {
                        Intent mainIntent= new Intent(context, MainActivity.class);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if("go://".equals(url.substring(0, 5))){
                            String subUrl=url.substring(5);
                            url = "go://notification/urls=" + subUrl;
                            mainIntent.putExtra("url",url);
                        }else if("http://".equals(url.substring(0, 7))){
                            mainIntent.putExtra("exbrowser",url);
                        }
                        context.startActivity(mainIntent);
                    }else {
                        if("go://".equals(url.substring(0, 5))){
                            final String subUrl = url.substring(5);
                            MainActivity.getMainActivity().mGLSurfaceView.queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    JPushDelegate.linkNotification("go://notification/urls=" + subUrl);
                                }
                            });
                        }else if("http://".equals(url.substring(0, 7))){
                            actionView(url);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fires ACTION_VIEW from the main activity so the system picks an app for the URI; this needs
     * a live activity instance.
     */
    private static void actionView(String url){
        Log.d("NotificationReceiver",url);
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        MainActivity.getMainActivity().startActivity(intent);
    }
}
