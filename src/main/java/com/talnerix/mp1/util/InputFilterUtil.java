package com.talnerix.mp1.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

public class InputFilterUtil {

	/**
	 * Keeps the box within max as StringUtil.getCharacterNum counts. Input that would pass max is
	 * cut to the part that fits, and message is toasted.
	 */
	public static void lengthFilter(final Context context, EditText editText, final int max, final String message) {
		editText.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				String kept = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length());
				int room = max - StringUtil.getCharacterNum(kept);
				if (StringUtil.getCharacterNum(source.subSequence(start, end).toString()) <= room) {
					return null;
				}
				int keep = start;
				while (keep < end && StringUtil.getCharacterNum(source.subSequence(start, keep + 1).toString()) <= room) {
					keep++;
				}
				ToastUtil.showToast(context, message, 1000);
				return source.subSequence(start, keep);
			}
		} });
	}
}
