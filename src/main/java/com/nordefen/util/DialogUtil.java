/*
 * Builds and immediately shows Android alert dialogs: a single-OK alert, a yes/no confirmation,
 * and a yes/no dialog with a dismiss callback. The int-message overloads resolve the string
 * resource through the Context and delegate to the String versions. Each method catches any
 * exception thrown while building or showing, logs it with Logger.e and returns null, so callers
 * must expect a null dialog.
 */
package com.nordefen.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.munkee.nordefen.R;

@SuppressWarnings("unused")
public class DialogUtil {

	public static AlertDialog alert(Context ctx, int title, int message, DialogInterface.OnClickListener onClickListener) {
		return alert(ctx, title, ctx.getString(message), onClickListener);
	}

	public static AlertDialog alert(Context ctx, int title, String  message, DialogInterface.OnClickListener onClickListener) {
		AlertDialog d = null;
		try {
			d = new AlertDialog.Builder(ctx).create();
			d.setTitle(title);
			// The only button shares the caller's listener, and setCancelable(false) below stops
			// the back key from dismissing, so OK is the sole way to close it.
			d.setButton(DialogInterface.BUTTON_POSITIVE, ctx.getString(R.string.ok), onClickListener);
			d.setMessage(message);
			d.setCancelable(false);
			d.show();
		} catch (Exception e) {
			Logger.e(e);
			d = null;
		}
		return d;
	}

	public static AlertDialog confirm(Context ctx, int title, int message, DialogInterface.OnClickListener onClickListener) {
		return confirm(ctx, title, ctx.getString(message), onClickListener);
	}

	public static AlertDialog confirm(Context ctx, int title, String message, DialogInterface.OnClickListener onClickListener) {
		AlertDialog d = null;
		try {
			AlertDialog.Builder b = new AlertDialog.Builder(ctx);
			b.setTitle(title);
			b.setPositiveButton(ctx.getString(R.string.yes), onClickListener);
			// Both buttons use one listener, so it must tell yes from no by its which argument,
			// BUTTON_POSITIVE or BUTTON_NEGATIVE.
			b.setNegativeButton(ctx.getString(R.string.no), onClickListener);
			b.setMessage(message);
			d = b.show();
		} catch (Exception e) {
			Logger.e(e);
			d = null;
		}
		return d;
	}

	public static AlertDialog error(Context ctx, int title, int message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnDismissListener onDismissListener) {
		AlertDialog d = null;
		try {
			AlertDialog.Builder b = new AlertDialog.Builder(ctx);
			b.setPositiveButton(ctx.getString(R.string.yes), onClickListener);
			b.setNegativeButton(ctx.getString(R.string.no), onClickListener);
			d = b.create();
			d.setTitle(title);
			d.setOnDismissListener(onDismissListener);
			d.setMessage(ctx.getString(message));
			d.show();
		} catch (Exception e) {
			Logger.e(e);
			d = null;
		}
		return d;
	}
}
