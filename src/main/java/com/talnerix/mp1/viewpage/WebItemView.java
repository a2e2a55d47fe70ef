/*
 * Shows one web page as a pager item, with a retry panel that replaces it when loading fails. The
 * WebView overrides loadUrl so that "go" links run app actions instead of loading, and the
 * WebViewClient sends link clicks through that override. The page is hidden on each start and
 * shown again on its next drawn picture, unless the retry panel is up. A progress dialog stored in
 * a static field, and so shared by every instance, is shown by load() and dismissed on a new
 * picture or an error.
 */
package com.talnerix.mp1.viewpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Picture;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ZoomButtonsController;

import com.talnerix.core.R;
import com.talnerix.mp1.MainActivity;
import com.talnerix.mp1.widget.CustomProgressDialog;

import java.lang.reflect.Field;

public class WebItemView extends ViewPageItem {

	private static CustomProgressDialog progressDialog = null;

	private float m_downX;

	private WebView webView = null;

	private LinearLayout flushView = null;

	private String url = null;

	private boolean loaded = false;

	private float scale;

	/**
	 * The scale is stored before creatFlushView runs because that method sizes the retry button
	 * from it.
	 */
	public WebItemView(Context context, String url, float scale) {
		super(context);
		this.url = url;
		this.scale = scale;
		webView = creatWebView(url);
		flushView = creatFlushView();

		this.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		this.addView(flushView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void load() {
		if (loaded == false && webView != null&&this.url != null) {
			startProgressDialog();
			webView.loadUrl(this.url);
			loaded = true;
		}
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Returns 1 if the WebView had history and stepped back, otherwise 0.
	 */
	public int goBack() {
		int canBack = 0;
		if (webView != null) {
			if (webView.canGoBack()) {
				webView.goBack();
				canBack = 1;
			}
		}
		return canBack;
	}

	private WebView creatWebView(String pageurl) {

		WebView web = new WebView(this.getContext()) {
			@Override
			public void loadUrl(String url) {
				if (url.startsWith("go://equipdetail")) {
					String urlId = url.substring(url.indexOf("=") + 1,
							url.length());
					String afturl = ViewPageDelegate
							.getURLById(Integer.valueOf(urlId));
					super.loadUrl(afturl);

				} else if(url.startsWith("go")){
					// 在GL线程中调用底层跳转业务处理
					MainActivity.getMainActivity().mGLSurfaceView.queueEvent(new Runnable() {
						@Override
						public void run() {
							
							ViewPageDelegate.linkSkip(url);
						}
						
					});
				}else{
					super.loadUrl(url);
				}
			}
		};

		web.setScrollbarFadingEnabled(true);
		web.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings settings = web.getSettings();
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		// 设置横向滚动条不可用
		web.setHorizontalScrollBarEnabled(false);
		// 设置webview背景透明
		web.setBackgroundColor(Color.TRANSPARENT);

		// Pins the X of move, up and cancel events to the X of the last press, so the WebView
		// cannot scroll sideways. Returning false lets the WebView still handle each event.
		web.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 记录按下时的X位置
					m_downX = event.getX();
					// 如果webview没有获取到焦点则进行获取
					v.requestFocus();
					break;

				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_MOVE:
					// 将X坐标固定为按下时的位置,屏蔽横向移动
					event.setLocation(m_downX, event.getY());
					break;

				}
				return false;
			}
		});

		web.setPictureListener(new WebView.PictureListener() {
			@Override
			@Deprecated
			public void onNewPicture(WebView view, Picture picture) {
				
				
				stopProgressDialog();
				// The WebView becomes visible again only while the retry panel is hidden, so an
				// error screen stays up.
				if (flushView.getVisibility() == View.INVISIBLE) {
					view.setVisibility(View.VISIBLE);
				}
			}
		});
		web.setWebViewClient(new WebViewClient() {
			/**
			 * 判定是否完成
			 */
			boolean isFinished = false;

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				isFinished = false;
				// The page stays hidden until its next picture is drawn.
				view.setVisibility(View.INVISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Sends clicked links through the overridden loadUrl so "go" links are caught;
				// returning true stops the WebView from loading the URL a second time.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				super.onPageFinished(view, url);
				isFinished = true;

			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				stopProgressDialog();
				view.setVisibility(View.INVISIBLE);
				flushView.setVisibility(View.VISIBLE);

			}

		});

		return web;
	}

	private void startProgressDialog() {
		try {
			// The dialog is created once and then reused by every instance; any exception is only
			// logged.
			if (progressDialog == null&&MainActivity.getMainActivity()!=null) {
				progressDialog = CustomProgressDialog
						.createDialog(MainActivity.getMainActivity());
			}
			if (MainActivity.getMainActivity()!=null) {
				progressDialog.show();
			}
		} catch (Exception ex) {
			Log.i("WebItemView", "---------------" + ex.toString());
		}
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Uses reflection to set the WebView's mZoomButtonsController field to a controller whose zoom
	 * controls are gone; if a lookup or set fails, the stack trace is printed and nothing else
	 * happens.
	 */
	public void setZoomControlGone(View view) {

		Field field;
		try {
			field = WebView.class.getDeclaredField("mZoomButtonsController");
			field.setAccessible(true);
			ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(
					view);
			mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
			try {
				field.set(view, mZoomButtonsController);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}

	private LinearLayout creatFlushView() {
		LinearLayout layout = new LinearLayout(this.getContext());
		layout.setVisibility(View.INVISIBLE);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		Button btn = new Button(this.getContext());
		btn.setBackgroundResource(R.drawable.unconnect);
		// Scale 1.5 gives a 340 by 307 button, since each product is cut to an int.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) (227 * scale), (int) (205 * scale));
		layout.addView(btn, params);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flushView != null) {
					flushView.setVisibility(View.INVISIBLE);
				}
				if (webView != null) {
					// The retry goes through the overridden loadUrl, so the page is hidden again
					// by onPageStarted.
					webView.loadUrl(url);
				}
			}
		});
		return layout;
	}
}
