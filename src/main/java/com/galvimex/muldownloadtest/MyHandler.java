/*
 * Updates a row's progress display from messages: arg1 holds the percent and obj the String key
 * into the AppConstants view maps. The bar and the text are each set only when a view is
 * registered under that key.
 */
package com.galvimex.muldownloadtest;

import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 继承自Handler类,用于实时更新进度显示
 *
 */
public class MyHandler extends Handler {
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		int progress = msg.arg1;
		String tag = (String)msg.obj;

		// 绑定进度条控件
		final ProgressBar pbPercent = AppConstants.mapPbPercent.get(tag);
		if (pbPercent != null) {
			pbPercent.setProgress(progress);
		}
		
		// 绑定TextView
		TextView tvProgress = AppConstants.mapTvProgress.get(tag);
		if (tvProgress != null) {
			tvProgress.setText(progress + "%");
		}
		
	}
}
