/*
 * Stand-in for the cocos2d-x engine's GL view. There is no GL thread here: queued events run in
 * the order they were queued, on the main looper.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {
	private final Handler glHandler = new Handler(Looper.getMainLooper());

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		setBackgroundColor(0xFF101820);
	}

	public void queueEvent(Runnable r) {
		glHandler.post(r);
	}
}
