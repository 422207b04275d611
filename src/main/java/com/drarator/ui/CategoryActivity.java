/*
 * Lists book categories by parsing either DataCache.categoryCachestr or, when that cache is empty,
 * a fresh response fetched behind a WaitProgress dialog.
 */
package com.drarator.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;

import com.drarator.adapter.CategoryAdapter;
import com.drarator.commons.PraseData;
import com.drarator.commons.RequestData;
import com.drarator.commons.WaitProgress;
import com.drarator.http.DataCache;

import java.util.List;
import java.util.Map;

import net.evrilio.app.R;

public class CategoryActivity extends BaseActivity {
	private ListView listview;
	private CategoryAdapter adapter;
	private RequestData requestData;
	private String responseStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_layout);
		listview = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, but once the cache holds a response, later resumes skip the
		// network.
		getData();
	}

	private void getData() {
		requestData = new RequestData();
		// An empty string marks an empty cache; if the server returns an empty response, the cache
		// stays empty and the next resume fetches again.
		if ("".equals(DataCache.categoryCachestr)) {
			new WaitProgress(new WaitProgress.WaitProgressCallBack() {
				@Override
				public void execute() {
					getdata(responseStr);
				}
			}, new WaitProgress.DataCallBack() {
				@Override
				public void execute() {
					responseStr = requestData.getCategory("action=api&do=category");
				}
			}).waitDialog(this);
		} else {
			getdata(DataCache.categoryCachestr);
		}
	}

	/**
	 * Parses str and binds a new adapter before storing str as the cached response, so the cache
	 * is written only after parsing returns.
	 */
	private void getdata(String str) {
		List<Map<String, String>> list = PraseData.category(str);
		adapter = new CategoryAdapter(this, list);
		listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		DataCache.categoryCachestr = str;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled, and key repeats fall through to the default
		// handling. Confirming ends the process directly with System.exit(0), and returning true
		// consumes the press.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("确定要退出吗？").setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					System.exit(0);
				}
			}).setNeutralButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			}).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
