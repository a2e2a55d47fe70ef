/*
 * Singleton bridge between push links and native code. cocosInit reads the pending link the main
 * activity holds in innerUrl. When that link is neither null nor empty, cocosInit hands it to
 * linkNotification on the GL surface's render thread. The remaining native methods have no Java
 * body.
 */
package com.talnerix.mp1.jpush;

import android.util.Log;

import com.talnerix.mp1.MainActivity;

public class JPushDelegate {

    private static Object jpushDelegate = null;

    public static Object getJPushDelegate() {
        if (jpushDelegate == null) {
            jpushDelegate = new JPushDelegate();
        }
        return jpushDelegate;
    }

    public void  cocosInit(){
        Log.d("---------------","cocosInit");
        if(MainActivity.getMainActivity().innerUrl != null && !MainActivity.getMainActivity().innerUrl.equals("")){
            innerView(MainActivity.getMainActivity().innerUrl);
        }
    }

    private void innerView(final String url ){
        Log.d("-----------4444",url);
        // queueEvent runs the Runnable on the GL render thread, so the native call happens there
        // rather than on the caller's thread.
        MainActivity.getMainActivity().mGLSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                Log.d("-----------3333",url);
                linkNotification(url);
            }
        });
    }

    public static native String getNotificationTitle();

    public static native String getNotificationContent();

    public static native void notificationRequest();

    public static native void linkNotification(String url);
}
