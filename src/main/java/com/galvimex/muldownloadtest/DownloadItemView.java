/*
 * Builds one download row that polls the fileDownloading table for its URL's progress and shows
 * it, with buttons that pause or continue the Async task stored under that URL in
 * AppConstants.mapTask. The constructor creates the polling Runnable, then initView inflates the
 * row, reads the task's dataMap and paused flag, and posts the first poll a second later. Each
 * poll reschedules itself every 200 ms until the percent reaches 100, then sends what=1 to the
 * parent handler; detaching from the window cancels pending polls.
 */
package com.galvimex.muldownloadtest;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvimex.muldownloadtest.bean.DBHelper;
import com.galvimex.muldownloadtest.task.Async;

import java.util.HashMap;

import net.evrilio.app.R;

/**
 * 下载视图项类
 */
public class DownloadItemView extends RelativeLayout implements View.OnClickListener {

	// 下载控件
	private Context context;
	private TextView tvProgress;
    private ProgressBar pbPercent;
	private Button btnPause;
	private Button btnResume;

	private DBHelper dbHelper;
	private Handler handler;
    private Handler parenthandler;
	private Runnable runnable;

	// 参数
	private String urlString;
	/**
	 * Stays null unless mapTask held a task for the URL when initView ran; each poll reads the url
	 * and name keys from it.
	 */
	private HashMap<String, String> dataMap = null;
	
	public DownloadItemView(Context context, String urlString, int position, Handler parenthandler) {
		super(context);
		this.context = context;
		this.urlString = urlString;
		this.dbHelper = new DBHelper(this.context);
		this.handler = new Handler();
        this.parenthandler = parenthandler;

		// new Handler() binds to the constructing thread's looper, so each poll and its view
		// updates run on that thread.
		runnable = new Runnable() {
			public void run() {
				String downloadBytesStr = "";
				String totalBytesStr = "";

				int progress = 0;
				int rowCount = 0; //是否在数据库中有记录。

				// 查询下载量和总量
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				String sql = "SELECT downloadBytes, totalBytes FROM fileDownloading WHERE downloadUrl=? AND name=?";
				Cursor cursor = db.rawQuery(sql, new String[] { dataMap.get("url"), dataMap.get("name") });
				rowCount = cursor.getCount();
				// If several rows match, the last one read wins.
				if (rowCount > 0) {
					while (cursor.moveToNext()) {
						downloadBytesStr = cursor.getString(0);
						totalBytesStr = cursor.getString(1);
					}
				}
				cursor.close();
				db.close();
				
				//如果在数据库中找不到就认为是100%
				if (rowCount < 1) {
					downloadBytesStr = "100";
					totalBytesStr = "100";
				}
				

				// 计算完成百分比
				Double downloadBytes = Double.parseDouble(downloadBytesStr);
				Double totalBytes = Double.parseDouble(totalBytesStr);
				// Example: 512 of 2048 bytes gives 25. The int cast truncates, so 2047 of 2048
				// gives 99 and polling goes on. A zero total yields Infinity or NaN, which the
				// cast turns into Integer.MAX_VALUE or 0.
				progress = (int) (downloadBytes / totalBytes * 100);

				// 设置
                pbPercent.setProgress(100 - progress); //直接进度条是减的，正好相反
				tvProgress.setText(progress + "%");

				// 判断是否完成
				if (progress != 100) {
					handler.postDelayed(runnable, 200);
				} else {
					Message msg = new Message();
					msg.what=1;
					DownloadItemView.this.parenthandler.sendMessage(msg);
				}
			}
		};

		// runnable must be assigned first, since initView posts it.
		initView();
	}

	private void initView() {
		// 加载布局
		RelativeLayout layoutView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.download_list_item, null);
		this.addView(layoutView);

		// 绑定控件
		tvProgress = (TextView) layoutView.findViewById(R.id.tvProgress);
		pbPercent = (ProgressBar) layoutView.findViewById(R.id.pbPercent);

		// 绑定按钮
		btnPause = (Button) layoutView.findViewById(R.id.btnPause);
		btnPause.setOnClickListener(this);
		btnResume = (Button) layoutView.findViewById(R.id.btnResume);
		btnResume.setOnClickListener(this);

        // Without a task the row starts in the running layout.
        boolean isPause = false;
 		// 找到对应的数据
		if (AppConstants.mapTask.containsKey(urlString)) {
			Async task = AppConstants.mapTask.get(urlString);
			dataMap = task.getDataMap();
			isPause = task.isPaused();
		}

		// 判断是否暂停
		if (isPause) {
			btnPause.setVisibility(View.INVISIBLE);
			btnResume.setVisibility(View.VISIBLE);
		}

		// 运行多线程，自动获取进度
		handler.postDelayed(runnable, 1000);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The view is gone for good (its screen is rebuilt when shown again), so polling ends.
		handler.removeCallbacks(runnable);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnPause:
			pauseDownload();
			break;

		case R.id.btnResume:
			resumeDownload();
			break;
		}
	}

	/**
	 * 暂停下载
	 * 
	 */
	private void pauseDownload() {
		// The buttons swap even when no task is registered for the URL.
		btnPause.setVisibility(View.INVISIBLE);
		btnResume.setVisibility(View.VISIBLE);
		if (AppConstants.mapTask.containsKey(urlString)) {
			Async task = AppConstants.mapTask.get(urlString);
			if (task != null) {
				task.pause();
			}
		}
	}

	/**
	 * 继续下载
	 * 
	 */
	private void resumeDownload() {
		btnPause.setVisibility(View.VISIBLE);
		btnResume.setVisibility(View.INVISIBLE);
		if (AppConstants.mapTask.containsKey(urlString)) {
			Async task = AppConstants.mapTask.get(urlString);
			if (task != null) {
				task.continued();
			}
		}
	}

}
