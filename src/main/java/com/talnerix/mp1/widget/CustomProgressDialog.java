/*
 * Builds the loading dialog through createDialog, which applies the CustomProgressDialog style and
 * layout; the private constructor keeps outside callers on that factory.
 */
package com.talnerix.mp1.widget;

import android.app.Dialog;
import android.content.Context;

import com.talnerix.core.R;

/**
 * The loading dialog shown while a page loads.
 */
public class CustomProgressDialog extends Dialog {

	private CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		return dialog;
	}
}
