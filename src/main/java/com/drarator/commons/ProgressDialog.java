/*
 * Shows an AlertViewDialog whose content is an inflated progress layout, and dismisses it on
 * request, which also runs the StopNetWork callback passed in when it was shown.
 */
package com.drarator.commons;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;

import net.evrilio.app.R;

public class ProgressDialog {

	private AlertViewDialog dialog;
	private Context context;
	AnimationDrawable anim = null;

	public ProgressDialog(Context context) {
		this.context = context;
	}

	public void alertProgressDialog(AlertViewDialog.StopNetWork stopNetWork) {
		dialog = new AlertViewDialog(context);
		dialog.setStopNetWork(stopNetWork);
		dialog.setCanceledOnTouchOutside(false);
		// Shown before setView because AlertViewDialog builds its content area in onCreate, which
		// show triggers.
		dialog.show();
		View view = initProgressView();
		dialog.setView(view);
	}

	private View initProgressView() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.progress_dialog_layout, null);

		return view;
	}

	/**
	 * Needs alertProgressDialog to have run first; otherwise dialog is still null.
	 */
	public void dismissDialog() {
		if (anim != null) {
			anim.stop();
		}
		dialog.dismiss();
	}

}
