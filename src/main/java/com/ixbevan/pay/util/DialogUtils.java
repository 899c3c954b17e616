/*
 * Shows blocking progress dialogs and dismisses them without error when they are already gone.
 */
package com.ixbevan.pay.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtils {

	/**
	 * A progress dialog with the message; only a dialog with a cancel listener can be cancelled.
	 */
	public static Dialog showProgressDialog(Context context, String message,
			DialogInterface.OnCancelListener cancelListener) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		// With no listener, neither back nor an outside touch can close the dialog, so the caller
		// must dismiss it itself.
		dialog.setCancelable(cancelListener != null);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}

	public static Dialog showLoadingDialog(Activity activity, String message,
			DialogInterface.OnCancelListener cancelListener) {
		return showProgressDialog(activity, message, cancelListener);
	}

	public static void dismissDialog(Dialog dialog) {
		// A null or already hidden dialog is skipped, so calling this twice does nothing the
		// second time.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
