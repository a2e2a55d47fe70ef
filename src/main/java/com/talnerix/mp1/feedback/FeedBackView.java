/*
 * Builds the feedback form as a vertical column: a multi-line content box, a single-line contact
 * box and a commit button. Every size and margin is a base pixel constant multiplied by scale. The
 * button checks both fields and sends them through the native FeedBackDelegate.commit at most once
 * per view. 100 ms after construction, the content box takes focus and the keyboard is requested.
 */
package com.talnerix.mp1.feedback;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.talnerix.core.R;
import com.talnerix.mp1.MainActivity;
import com.talnerix.mp1.util.InputFilterUtil;
import com.talnerix.mp1.util.StringUtil;
import com.talnerix.mp1.util.ToastUtil;

public class FeedBackView extends LinearLayout {
	
	//屏幕外边界
	private static final int ROOT_MARGIN_LEFT = 16;
	/**
	 * Margins are multiplied by scale and truncated: at scale 1.5, 16 becomes 24 px and 5 becomes
	 * 7 px.
	 */
	private static final int ROOT_MARGIN_RIGHT = 16;
	private static final int ROOT_MARGIN_TOP = 5;
	
	//默认值
	private static final int TEXT_SIZE = 27;
	/**
	 * Text sizes are set in raw pixels, so 35 at scale 0.5 gives 17.5 px.
	 */
	private static final int COMMIT_TEXT_SIZE = 35;
	private static final int RELATION_HEIGHT = 72;
	private static final int CONTENT_HEIGHT = 132;
	private static final int BUTTON_HEIGHT = 97;
	
	//组件间距
	private static final int BUTTON_MARGIN_BOTTOM = 8;
	private static final int RELATION_MARGIN_BOTTOM = 5;
	
	//数字限制
	private static final int CONTENT_MAX_SIZE = 600;
	/**
	 * Each limit is applied while typing by an input filter, and checked again on commit with
	 * StringUtil.getCharacterNum.
	 */
	private static final int RELATION_MAX_SIZE = 40; 
	
	//缩放比
	private float scale;
	/**
	 * Set on the first valid commit and never reset here, so later clicks on the same view send
	 * nothing.
	 */
	private boolean isSend = false;
	
	public FeedBackView(Context context, float sc) {
		super(context);
		scale = sc;
		init();
	}
	private void init() {
		final LinearLayout root = new LinearLayout(getContext());
		addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		root.setOrientation(VERTICAL);
		// addView gave root LinearLayout params because its parent is this LinearLayout. The
		// margins are edited and then applied with setLayoutParams.
		LinearLayout.LayoutParams rootLP = (LinearLayout.LayoutParams) root.getLayoutParams();
		rootLP.leftMargin = (int) (ROOT_MARGIN_LEFT * scale);
		rootLP.rightMargin = (int) (ROOT_MARGIN_RIGHT * scale);
		rootLP.topMargin = (int) (ROOT_MARGIN_TOP * scale);
		rootLP.gravity = Gravity.CENTER;
		root.setLayoutParams(rootLP);
		final EditText contentTxt = new EditText(getContext());
		contentTxt.setHint(R.string.feed_back_hint_contentTxt);
		contentTxt.setGravity(Gravity.TOP);
		// 27 px times scale; at scale 2 the text is 54 px.
		contentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE * scale);
		contentTxt.setTextColor(0xFF706D68);
		contentTxt.setBackgroundResource(R.drawable.feedback_shape);
		// Typing is capped at 600, and the given error string is passed for input over the limit.
		InputFilterUtil.lengthFilter(MainActivity.getContext(), contentTxt, CONTENT_MAX_SIZE, MainActivity.getContext().getString(R.string.feed_back_maxlength_error));
		root.addView(contentTxt, new LayoutParams(LayoutParams.MATCH_PARENT, (int)(CONTENT_HEIGHT * scale)));
		LinearLayout.LayoutParams contentTxtLP = (LinearLayout.LayoutParams) contentTxt.getLayoutParams();
		// The margin is written into the params object the view already holds, spacing the content
		// box from the contact box.
		contentTxtLP.bottomMargin = (int) (RELATION_MARGIN_BOTTOM * scale);
		final EditText relationTxt = new EditText(getContext());
		relationTxt.setHint(R.string.feed_back_hint_relation);
		relationTxt.setGravity(Gravity.TOP);
		// Keeps the contact box to one line, unlike the content box.
		relationTxt.setSingleLine();
		relationTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE * scale);
		relationTxt.setTextColor(0xFF706D68);
		relationTxt.setBackgroundResource(R.drawable.feedback_shape);
		InputFilterUtil.lengthFilter(MainActivity.getContext(), relationTxt, RELATION_MAX_SIZE, MainActivity.getContext().getString(R.string.feed_back_maxlength_error));
		root.addView(relationTxt, new LayoutParams(LayoutParams.MATCH_PARENT, (int)(RELATION_HEIGHT * scale)));
		LinearLayout.LayoutParams relationTxtLP = (LinearLayout.LayoutParams) relationTxt.getLayoutParams();
		relationTxtLP.bottomMargin = (int) (BUTTON_MARGIN_BOTTOM * scale);
		Button commitBtn = new Button(getContext());
		commitBtn.setText(R.string.commit);
		commitBtn.setTextColor(0xFFFFFFFF);
		commitBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, COMMIT_TEXT_SIZE * scale);
		commitBtn.setBackgroundResource(R.drawable.feedback_commitbtn_selector);
		root.addView(commitBtn, new LayoutParams(LayoutParams.MATCH_PARENT, (int)(BUTTON_HEIGHT * scale)));
		commitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure: empty content, content too
				// long, contact too long. Only an exactly empty content fails the first check, so
				// whitespace passes, and the contact box may be left empty.
				if ("".equals(contentTxt.getText().toString())) {
					ToastUtil.showToast(MainActivity.getContext(), MainActivity.getContext().getString(R.string.feed_back_content_error), 1000);
				} else if (StringUtil.getCharacterNum(contentTxt.getText().toString()) > CONTENT_MAX_SIZE) {
					ToastUtil.showToast(MainActivity.getContext(), MainActivity.getContext().getString(R.string.feed_back_content_length_error), 1000);
				} else if (StringUtil.getCharacterNum(relationTxt.getText().toString()) > RELATION_MAX_SIZE) {
					ToastUtil.showToast(MainActivity.getContext(), MainActivity.getContext().getString(R.string.feed_back_relation_length_error), 1000);
				} else {
					if (!isSend) {
						isSend = true;
						FeedBackDelegate.commit(contentTxt.getText().toString(), relationTxt.getText().toString());
					}
				}
			}
		});
		final InputMethodManager imm = (InputMethodManager) MainActivity.getMainActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Runs 100 ms later on the view's queue. Focus moves to the content box first, then the
		// keyboard is requested for it with no extra flags.
		contentTxt.postDelayed(new Runnable() {
			@Override
			public void run() {
				contentTxt.requestFocus();
				imm.showSoftInput(contentTxt, 0);
			}
		}, 100L);
	}
}
