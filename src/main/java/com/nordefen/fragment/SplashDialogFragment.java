package com.nordefen.fragment;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.munkee.nordefen.R;

/**
 * Plain grey full-screen dialog covering the editor while it loads. The activity adds it and
 * removes it again; back does not close it.
 */
public class SplashDialogFragment extends DialogFragment {

	public static SplashDialogFragment newInstance() {
		SplashDialogFragment fragment = new SplashDialogFragment();
		fragment.setCancelable(false);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.full_screen_dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(
				R.color.splash_grey)));
		return dialog;
	}
}
