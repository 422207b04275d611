/*
 * Shows the books of one category, taking its title and id from the launching intent's title and
 * categoryid extras, and reloads the list on every resume. A button returns to IndexActivity with
 * type 5.
 */
package com.drarator.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.drarator.adapter.RecommendAdapter;
import com.drarator.commons.PraseData;
import com.drarator.commons.RequestData;
import com.drarator.commons.WaitProgress;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.evrilio.app.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CategoryDetailActivity extends BaseActivity {
	private ListView listview;
	private RequestData requestData;
	private TextView title;
	/**
	 * It starts empty, so a parse that runs before any fetch sees an empty string rather than
	 * null.
	 */
	private String responseStr = "";
	private Button gotobookroom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.category_detail_list_layout);
		listview = (ListView) findViewById(R.id.listview);
		title = (TextView) findViewById(R.id.title);
		title.setText(getIntent().getStringExtra("title"));
		gotobookroom = (Button) findViewById(R.id.gotobookroom);
		gotobookroom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CategoryDetailActivity.this, IndexActivity.class);
				intent.putExtra("type", "5");
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		requestData = new RequestData();
		// The fetch callback stores the server response in responseStr and the other callback
		// parses it into a RecommendAdapter, so the parse depends on the fetch having run first.
		new WaitProgress(new WaitProgress.WaitProgressCallBack() {
			@Override
			public void execute() {
				List<Map<String, String>> list = PraseData.categorylist(responseStr);
				RecommendAdapter adapter = new RecommendAdapter(CategoryDetailActivity.this, list);
				listview.setAdapter(adapter);
			}
		}, new WaitProgress.DataCallBack() {
			@Override
			public void execute() {
				// The categoryid extra is sent to the categoryList action as the single form field
				// named data.
				BasicNameValuePair n = new BasicNameValuePair("data", getIntent().getStringExtra("categoryid"));
				List<NameValuePair> lists = new ArrayList<NameValuePair>();
				lists.add(n);
				responseStr = requestData.getCategoryDetail("action=api&do=categoryList", lists);
			}
		}).waitDialog(this);
	}
}
