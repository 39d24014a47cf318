package net.dranonex.pay.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ProgressUtil {
	public static ProgressDialog show(Context context, String title, String message) {
		return ProgressDialog.show(context, title, message);
	}

	/** Sets the title and message, and makes the dialog cancellable with onCancel. */
	public static void setText(ProgressDialog dialog, String title, String message, DialogInterface.OnCancelListener onCancel) {
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(onCancel);
	}
}
