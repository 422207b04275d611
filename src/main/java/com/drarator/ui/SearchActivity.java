/*
 * Search screen whose list starts empty and is refilled after each button press. getData sends the
 * typed text to the server's search action behind a WaitProgress dialog. It then parses the raw
 * answer with PraseData.search and swaps the result into the one RecommendAdapter. The back key
 * opens a confirm dialog that exits the whole app.
 */
package com.drarator.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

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

public class SearchActivity extends BaseActivity{
	
	private RequestData requestData ;
	private EditText editview;
	private Button searchbutton;
	private ListView listview;
	private RecommendAdapter adapter;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.search_layout);
		editview = (EditText)findViewById(R.id.editview);
		searchbutton = (Button)findViewById(R.id.searchbutton);
		listview = (ListView)findViewById(R.id.listview);
		
		// Starting with an empty list lets the adapter be set once; later searches only replace
		// its data.
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		adapter=  new RecommendAdapter(this, list);
		listview.setAdapter(adapter);
         
		searchbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				getData();
			}
		});
	}
	
	
	private void getData(){
		
		// Each search gets a fresh RequestData, created before either callback runs.
		requestData  = new RequestData();
		new WaitProgress(new WaitProgress.WaitProgressCallBack() {
			
			@Override
			public void execute() {
				
				// The result callback reads responseStr, so it relies on the fetch callback having
				// run first.
				List<Map<String,String>> list = PraseData.search(responseStr);
				
				adapter.setList(list);
				// notifyDataSetChanged makes the list redraw with the rows just set.
				adapter.notifyDataSetChanged();
				
			}
		},new WaitProgress.DataCallBack(){
			public void execute(){
				// The search text goes under the key data; an empty box is sent as an empty
				// string.
				BasicNameValuePair bn = new BasicNameValuePair("data",editview.getText().toString());
				List<NameValuePair> lists = new ArrayList<NameValuePair>();
				lists.add(bn);
				 responseStr = requestData.search("action=api&do=search", lists);
			}
		}).waitDialog(SearchActivity.this);
	}
	
	/**
	 * Raw search answer shared between the two callbacks.
	 */
	private String responseStr = "";
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Every back event, repeats included, opens the exit dialog, and returning true keeps the
		// default from finishing the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this).setTitle("提示")//设置对话框标题  
					.setMessage("确定要退出吗？")//设置显示的内容  
					.setNegativeButton("确定",new DialogInterface.OnClickListener() {//添加确定按钮  
							@Override  
							public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件  
								CloseAppManager.getInstance().exit();
								System.exit(0);
							}  
					}).setNeutralButton("取消",new DialogInterface.OnClickListener() {//添加返回按钮  
							@Override  
							public void onClick(DialogInterface dialog, int which) {//响应事件 
								
							}  
					}).show();//在按键响应事件中显示此对话框  
					return true;
				}
				return super.onKeyDown(keyCode, event);
	}

	

}
