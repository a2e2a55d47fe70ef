/*
 * ListView styled for the news panel, with the news divider, a selector drawable and a transparent
 * background.
 */
package com.talnerix.mp1.news;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.talnerix.core.R;

public class PullListView extends ListView {
	private int mLastMotionX, mLastMotionY;
	private int mTouchSlop;

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		final ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
		setDivider(getContext().getResources().getDrawable(R.drawable.news_lashenxian));
		setBackgroundColor(Color.TRANSPARENT);

        setSelector(R.drawable.list_bg_selector);
	}


	/**
	 * Never intercepts, so touches go to the rows first; the list scrolls through its own
	 * onTouchEvent only when the rows leave the gesture unconsumed.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		return false;
	}

}
