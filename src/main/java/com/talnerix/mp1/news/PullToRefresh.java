package com.talnerix.mp1.news;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnerix.core.R;

/**
 * Holds a list under a hidden update bar. Pulling the list down from its top shows the bar;
 * letting go once the whole bar shows calls UpdateHandle.onUpdate and keeps the bar open until
 * endUpdate. The bar can be pulled down at most maxPull pixels.
 */
public class PullToRefresh extends LinearLayout {

	public interface UpdateHandle {
		void onUpdate();
	}

	private final View updateBar;
	private final TextView updateTitle;
	private final int maxPull;
	private final int touchSlop;
	private UpdateHandle updateHandle;
	private boolean updating = false;
	private float downY;

	public PullToRefresh(Context context, AttributeSet attrs, int maxPull) {
		super(context, attrs);
		this.maxPull = maxPull;
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		updateBar = LayoutInflater.from(context).inflate(R.layout.vw_update_bar, this, false);
		updateTitle = (TextView) updateBar.findViewById(R.id.tv_title);
		addView(updateBar);
		updateBar.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		setBarTop(-barHeight());
	}

	public void setUpdateHandle(UpdateHandle handle) {
		updateHandle = handle;
	}

	/**
	 * Closes the bar and shows the time of the update on it.
	 */
	public void endUpdate(String time) {
		updating = false;
		updateTitle.setText(time);
		setBarTop(-barHeight());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			downY = e.getY();
		} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
			return !updating && e.getY() - downY > touchSlop && listAtTop();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (updating) {
			return false;
		}
		int pulled = (int) Math.min(Math.max(e.getY() - downY, 0), maxPull);
		switch (e.getAction()) {
		case MotionEvent.ACTION_MOVE:
			setBarTop(pulled - barHeight());
			break;
		case MotionEvent.ACTION_UP:
			if (pulled >= barHeight() && updateHandle != null) {
				updating = true;
				setBarTop(0);
				updateHandle.onUpdate();
			} else {
				setBarTop(-barHeight());
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			setBarTop(-barHeight());
			break;
		}
		return true;
	}

	private boolean listAtTop() {
		View list = getChildAt(1);
		if (!(list instanceof AbsListView)) {
			return false;
		}
		AbsListView lv = (AbsListView) list;
		return lv.getFirstVisiblePosition() == 0 && (lv.getChildCount() == 0 || lv.getChildAt(0).getTop() >= 0);
	}

	private int barHeight() {
		return updateBar.getMeasuredHeight();
	}

	private void setBarTop(int top) {
		LayoutParams lp = (LayoutParams) updateBar.getLayoutParams();
		lp.topMargin = top;
		updateBar.setLayoutParams(lp);
	}
}
