/*
 * Singleton bridge that lets native code create, size, move, page through and remove a pager of
 * web pages inside MainActivity's extension container. The methods below the banner, several of
 * them private, post their work to the UI thread. Each page selection is reported back through
 * native loadPageByIndex. When the browser has no history left, goHistroyBack is queued on the GL
 * thread.
 */
package com.talnerix.mp1.viewpage;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.talnerix.mp1.MainActivity;

import java.util.ArrayList;

public class ViewPageDelegate {
	private ExpadeViewPager webViewPager = null;
	/**
	 * createScrollView sets this before posting the build, and each WebItemView receives it.
	 */
	public float scale=1.0f;
	private static Object viewPageDelegate = null;

	private ViewPageDelegate() {

	}

	public void creatScrollWebView(String urls, float width, float height,
			float posX, float posY) {
		// Each ;-separated entry becomes one WebItemView page; split drops trailing empty entries,
		// so a;b; gives two pages.
		String[] urlArray = urls.split(";");
		if (urlArray != null && urlArray.length > 0) {
			ArrayList<View> views = new ArrayList<View>();
			for (int i = 0; i < urlArray.length; i++) {				
				WebItemView itemView = new WebItemView(MainActivity.getMainActivity().getContext(),
				    urlArray[i],scale);
				views.add(itemView);
			}
			webViewPager = new ExpadeViewPager(MainActivity
					.getMainActivity().getContext(), views,
					ExpadeViewPager.PAGER_TYPE_WEB_VIEW, false,false,1) {
				@Override
				public void onLoadUrl(int index) {
					super.onLoadUrl(index);
					// Each selected page index is passed to native code.
					loadPageByIndex(index);
				}
			};
			MainActivity.getMainActivity().addViewToExtendViewContainer(
					webViewPager,
					new ViewGroup.LayoutParams((int) width,(int) height));
			// Positioned after adding, because setPosition needs the layout params the container
			// assigned.
			webViewPager.setPosition((int) posX, (int) posY);
		}
	}

	private void delScrollView() {
		if (webViewPager != null) {
			// Removes every view in the extension container, not only this pager.
			MainActivity.getMainActivity().removeExtendViewContainerAllView();
			webViewPager = null;
		}
	}

	private void loadWiewPageByIndex(int index) {
		if (webViewPager != null) {
			webViewPager.loadItemViewByIndex(index);
		}
	}

	public static native String getURLById(int id);

	public static native void linkSkip(String name);

	public static native void backCalled();

	public static native void loadPageByIndex(int id);
	public static native void goHistroyBack();
	/**
	 * Created on the first call and returned as Object, so callers must cast it.
	 */
	public static Object getViewPageDelegate() {
		if (viewPageDelegate == null) {
			viewPageDelegate = new ViewPageDelegate();
		}
		return viewPageDelegate;
	}

	/****************************************************************/
	/******************* this for jni call back *********************/
	/****************************************************************/
	private int goBack() {
		MainActivity.getMainActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				int remain =	webViewPager.goBack();
				Log.d("info","Browser Remain "+remain);
				// At 0 the web view has nowhere left to go back, so native goHistroyBack handles
				// it on the GL thread.
				if(remain==0){
					MainActivity.getMainActivity().mGLSurfaceView
					.queueEvent(new Runnable() {

						@Override
						public void run() {
							goHistroyBack();
						}
					});	
					
				}
			}
		});
		
		// Returns 1 at once; the back navigation itself runs later on the UI thread.
		return 1;
	}
	
	public void createScrollView(final String url, final float wt, final float ht, final float offsetX,final float offsetY,float scale){
		// scale is stored before the post, so creatScrollWebView reads it when building the pages.
		this.scale=scale;
		MainActivity.getMainActivity().runOnUiThread(new Runnable() {            
            @Override
            public void run() {
        	    creatScrollWebView(url,wt,ht,offsetX,offsetY);
            }
        });
	}
	
	private void setScrollViewSize(final float w, final float h)
	{
	    MainActivity.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
        	    // Calls that arrive before the pager exists or after deletion are ignored.
        	    if (webViewPager != null) {
        		ViewGroup.LayoutParams params = webViewPager.getLayoutParams();
        		params.width = (int) w;
        		params.height = (int) h;
        		webViewPager.setLayoutParams(params);
        	    }
            }
        });
	}
	
	private void setScrollViewPosition(final float x, final float y)
	{
	    MainActivity.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
        	    if (webViewPager != null) {
        		webViewPager.setPosition((int) x, (int) y);
        	    }
            }
        });
	}
	
	private void loadByIndex(final int index)
	{
	    MainActivity.getMainActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
        	loadWiewPageByIndex(index);
            }
        });
	}
	
	private void deleteScrollView()
	{
	    
	    MainActivity.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
        	    delScrollView();
            }
        });
	}

}
