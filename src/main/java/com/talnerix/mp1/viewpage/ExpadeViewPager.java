/*
 * Horizontal pager over a list of page views supplied by the caller, with an optional row of
 * position dots overlaid at a top margin. Each page must be a ViewPageItem. Its load() runs for
 * the first page shown, and again on every page selection, followed by the onLoadUrl hook for
 * subclasses and a dot redraw. The adapter keeps the list captured at construction, so setViewList
 * does not change the pages shown.
 */
package com.talnerix.mp1.viewpage;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talnerix.core.R;

import java.util.ArrayList;

public class ExpadeViewPager extends RelativeLayout implements View.OnTouchListener {
	private ArrayList<View> viewList = null;
	private ViewPager viewPager = null;
	private ArrayList<View> pageViews = null;
	private ArrayList<ImageView> imageViews = null; // 滑动的图片，点点点~~~
	private LinearLayout imgsLoyout = null;

	public static final int PAGER_TYPE_WEB_VIEW = 1;
	public static final int PAGER_TYPE_IMAGE_VIEW = 2;

	private int pagetype = PAGER_TYPE_WEB_VIEW;

	private Handler handler = null;
	private int channelTouchPageIndex = -1;
	public int dotsTopMargin=250;

	public ExpadeViewPager(Context context,
			ArrayList<View> viewlist, int pagetype, boolean auto,
			boolean showGDot, float scale) {
		super(context);
		this.viewList = viewlist;
		this.pagetype = pagetype;
		// creatViewPager fills pageViews, which the first load call and initPoint both depend on.
		viewPager = creatViewPager();
		this.addView(viewPager, new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));
		((ViewPageItem) pageViews.get(viewPager.getCurrentItem())).load();
		if (auto)
			autoChangeView();
		// The dot row must exist before initPoint adds one dot per page to it.
		if (showGDot) {
			addImgsView(scale);
			initPoint();
		}
	}

	private void addImgsView(float scale) { // 添加图片滑动导航圆点
		imgsLoyout = new LinearLayout(getContext());
		LayoutParams imgParmas = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The margin is scaled, e.g. 250 at scale 1.5 gives 375.
		imgParmas.topMargin = (int) (dotsTopMargin * scale);
		imgsLoyout.setGravity(Gravity.CENTER);
		this.addView(imgsLoyout, imgParmas);
	}
	
	/**
	 * Unlike the constructor, this applies the margin without a scale factor.
	 */
	public void setTopMargin(int margin){
	    dotsTopMargin = margin;
	    if (imgsLoyout != null) {
		LayoutParams imgParmas = (LayoutParams) imgsLoyout.getLayoutParams();
		imgParmas.topMargin = margin;
		imgsLoyout.setLayoutParams(imgParmas);
	    }
	}

	/**
	 * Works only when the parent supplies AbsoluteLayout.LayoutParams; with no layout params it
	 * does nothing.
	 */
	public void setPosition(int x, int y) {
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) this
				.getLayoutParams();
		if (params != null) {
			params.x = x;
			params.y = y;
			this.setLayoutParams(params);
		}
	}

	public void loadByIndex(int index) {
		if (viewPager != null)
			viewPager.setCurrentItem(index);
	}

	/**
	 * Called after each page selection with the new index; empty here, for subclasses to override.
	 */
	public void onLoadUrl(int index) { // 加载当前URL事件
		// 子类实现
	}

	public void setViewList(ArrayList<View> views) {
		this.viewList = views;

	}

	public void loadItemViewByIndex(int index) {
		viewPager.setCurrentItem(index);

	}

	private ViewPager creatViewPager() {
		ViewPager vp = new ViewPager(this.getContext());
		pageViews = getViews();
		vp.setOnTouchListener(this);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			
			@Override
			public void onPageSelected(int position) {
				// 当前页面切换完成了
				((ViewPageItem) pageViews.get(position)).load();
				onLoadUrl(position);
				drawPoint(position);
			}
			

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		ViewPagerAdapter vpAdapter = new ViewPagerAdapter(pageViews);
		vp.setAdapter(vpAdapter);
		return vp;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch to the ViewPager; it is consumed only when
		// channelTouchPageIndex is -1 and the current item index equals it.
		return channelTouchPageIndex == -1 && viewPager.getCurrentItem() == channelTouchPageIndex;
	}

	public int goBack(){
		if(pageViews!=null&&viewPager!=null){
			// Casts the current page to WebItemView and returns its goBack result, or 0 when the
			// pager is not built.
			return  ((WebItemView)pageViews.get(viewPager.getCurrentItem())).goBack();
		}else{
			return 0;
		}
		
	}
	private ArrayList<View> getViews() {
		return viewList;

	}

	private void initPoint() {
		imageViews = new ArrayList<ImageView>();
		for (int index = 0; index < pageViews.size(); index++) {

			ImageView img = new ImageView(getContext());
			img.setLayoutParams(new LayoutParams(5, 5));

			img.setImageResource(R.drawable.d_unselected);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 18;
			layoutParams.rightMargin = 18;
			imgsLoyout.addView(img, layoutParams);
			// The first dot starts selected to match the ViewPager's initial item 0.
			if (index == 0) { // 初始化第一张的白色圆点
				img.setImageResource(R.drawable.d_selected);
			}
			imageViews.add(img);
		}
	}

	public void drawPoint(int index) { // 滑动图片时画点
		if (imageViews != null) {
			// Only the dot at index is selected; an index beyond the dot count leaves every dot
			// unselected.
			for (int i = 0; i < imageViews.size(); i++) { // 有点像条形统计图，画一个，其他的都灭掉
				if (index == i) {
					imageViews.get(i).setImageResource(R.drawable.d_selected);
				} else {
					imageViews.get(i)
							.setImageResource(R.drawable.d_unselected);
				}
			}
		}
	}

	private void autoChangeView() {
		handler = new Handler();
		Runnable runnable = new Runnable() {
			public void run() {
				// The runnable reposts itself every 2000 ms on a Handler bound to the constructing
				// thread's looper.
				handler.postDelayed(this, 2000);
			}
		};
		handler.postDelayed(runnable, 2000);// 打开定时器，2000毫秒后执行runnable操作

	}

}
