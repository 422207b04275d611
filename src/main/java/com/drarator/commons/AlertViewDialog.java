/*
 * A dialog with a title, a content area that callers fill, and a close button. Closing it with the
 * button or through dismiss runs an optional StopNetWork callback. The child views are looked up
 * in onCreate, so setTitle, setView and noCancel work only after the dialog has been shown.
 */
package com.drarator.commons;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.evrilio.app.R;

public class AlertViewDialog extends Dialog{
	public AlertViewDialog(Context context,int theme){
		super(context,theme);
	}
	public AlertViewDialog(Context context){
		super(context);
	}
	public interface StopNetWork{
		void execute();
	}
	/**
	 * Optional; when it is null, dismissing runs no extra action.
	 */
	StopNetWork stopNetWork=null;
	private LinearLayout dialog_conent;
	private TextView dialog_title;
	private TextView close_dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置无其他标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout must be set before the findViewById lookups below, or they find nothing.
		setContentView(R.layout.slt_cnt_type);
		dialog_conent=(LinearLayout) findViewById(R.id.dialog_conent);
		dialog_title=(TextView) findViewById(R.id.dialog_title);
		close_dialog=(TextView) findViewById(R.id.close_dialog);
		close_dialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertViewDialog.this.dismiss();
				if(stopNetWork!=null){
					stopNetWork.execute();
				}
			}
		});
		
	}
	public void noCancel(){
		close_dialog.setVisibility(View.GONE);
	}
	public void setStopNetWork(StopNetWork stopNetWork) {
		this.stopNetWork = stopNetWork;
	}
	@Override
	public void dismiss() {
		super.dismiss();
		if(stopNetWork!=null){
			stopNetWork.execute();
		}
	}
	public void setView(View view){
		dialog_conent.addView(view);
	}
	public void setTitle(String title){
		dialog_title.setText(title);
	}
}
