/*
 * Stand-in for the cocos2d-x engine's activity (the engine is not part of this project). It shows
 * a plain game view in place of the engine's GL view and hands out the activity as the context.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
	private static Context sContext = null;
	public Cocos2dxGLSurfaceView mGLSurfaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
		setContentView(mGLSurfaceView);
	}

	public static Context getContext() {
		return sContext;
	}
}
