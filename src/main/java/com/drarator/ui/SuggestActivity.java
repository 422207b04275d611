/*
 * Feedback form: Cancel simply closes it. Sure sends the typed text as feedback_content to the
 * server's feedback action, with data fixed to "Android User", behind a WaitProgress dialog, then
 * closes the screen.
 */
package com.drarator.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.drarator.commons.RequestData;
import com.drarator.commons.WaitProgress;

import java.util.ArrayList;
import java.util.List;

import net.evrilio.app.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SuggestActivity extends BaseActivity {
	
	private Button sure;
	private Button cancel;
	private EditText content;
	private RequestData requestData;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.suggest_layout);
		sure = (Button)findViewById(R.id.sure);
		cancel = (Button)findViewById(R.id.cancel);
		content = (EditText)findViewById(R.id.content);
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		requestData = new RequestData();
		
		sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				new WaitProgress(new WaitProgress.WaitProgressCallBack() {
					
					@Override
					public void execute() {
						
						// responseStr is never read here, so the screen closes whatever the server
						// replies.
						finish();
					}
				},new WaitProgress.DataCallBack(){
					public void execute() {
						// The sender is a fixed label, not the logged-in user's name.
						BasicNameValuePair bn1 = new BasicNameValuePair("data","Android User");
						BasicNameValuePair bn2 = new BasicNameValuePair("feedback_content",content.getText().toString());
						List<NameValuePair> lists = new ArrayList<NameValuePair>();
						lists.add(bn1);
						lists.add(bn2);
						responseStr = requestData.feedback("action=api&do=feedback", lists);
						
					}
				}).waitDialog(SuggestActivity.this);
				
				
			
				
			}
		});
	}

	/**
	 * Raw feedback answer, stored by the fetch callback only.
	 */
	private String responseStr = "";
}
