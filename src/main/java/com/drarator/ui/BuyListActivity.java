/*
 * Shows the signed-in user's purchase list and reloads it on every resume; a button returns to
 * IndexActivity with type 5 and closes this screen.
 */
package com.drarator.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.drarator.adapter.BuyListAdapter;
import com.drarator.bean.User;
import com.drarator.commons.PraseData;
import com.drarator.commons.RequestData;
import com.drarator.commons.WaitProgress;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.evrilio.app.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BuyListActivity extends BaseActivity {
	private RequestData requestData;
	private ListView listview;
	private BuyListAdapter adapter;
	private Button gotobookroom;
	private List<Map<String, String>> list;
	/**
	 * Holds the raw buylist response, which the data callback writes and the parse callback reads;
	 * it is null until the first fetch.
	 */
	private String responseStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_layout);
		requestData = new RequestData();
		gotobookroom = (Button) findViewById(R.id.gotobookroom);
		listview = (ListView) findViewById(R.id.listview);
		gotobookroom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BuyListActivity.this, IndexActivity.class);
				intent.putExtra("type", "5");
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// WaitProgress gets two callbacks that share responseStr: one fetches the raw response and
		// the other parses it into the adapter, so parsing relies on the fetch having run first.
		new WaitProgress(new WaitProgress.WaitProgressCallBack() {
			@Override
			public void execute() {
				list = PraseData.booklist(responseStr);
				adapter = new BuyListAdapter(BuyListActivity.this, list);
				listview.setAdapter(adapter);
			}
		}, new WaitProgress.DataCallBack() {
			@Override
			public void execute() {
				// The request sends one form field, data, which holds the member name from the
				// User singleton.
				BasicNameValuePair n = new BasicNameValuePair("data", User.getInstance().getMember_name());
				List<NameValuePair> lists = new ArrayList<NameValuePair>();
				lists.add(n);
				responseStr = requestData.buylist("action=api&do=buylist", lists);
			}
		}).waitDialog(this);
	}
}
