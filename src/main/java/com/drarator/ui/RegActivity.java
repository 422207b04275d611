/*
 * Registration screen that first checks that both password fields match, then sends name, password
 * and mail to the server's reg action behind a WaitProgress dialog. The fetch callback stores the
 * raw answer in responseStr, and the result callback parses it with PraseData.reg. A status of "1"
 * marks the shared User as logged in, copies the returned member fields and the typed password
 * into it, and closes the screen. Any other status shows a failure toast and keeps the form open.
 */
package com.drarator.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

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

public class RegActivity extends BaseActivity {
	
	private EditText username;
	private EditText password;
	private EditText email;
	private EditText password2;
	private Button reg;
	private RequestData requestData;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reg_layout);
		
		
		requestData = new RequestData();
		username = (EditText)findViewById(R.id.username);
		password = (EditText)findViewById(R.id.password);
		email = (EditText)findViewById(R.id.email);
		password2 = (EditText)findViewById(R.id.password2);
		reg = (Button)findViewById(R.id.reg);
		reg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// A mismatch stops before any request is made; two empty fields still count as
				// matching.
				if (!password.getText().toString().equals(password2.getText().toString())) {
					Toast.makeText(RegActivity.this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
					return;
				}
				new WaitProgress(new WaitProgress.WaitProgressCallBack() {
					
					@Override
					public void execute() {
						
						Map<String,String> m =PraseData.reg(responseStr);
						
						
						// Putting the literal first makes a missing status count as failure
						// instead of throwing.
						if("1".equals(m.get("status"))){
							
							User user = User.getInstance();
							//存入信息含登入状态
							User.LOGINSTATUS = "1";//1表状态0不存在
							
							user.setMember_gold(m.get("member_gold"));
							user.setMember_id(m.get("member_id"));
							user.setMember_mail(m.get("member_mail"));
							user.setMember_name(m.get("member_name"));
							user.setMember_nickname(m.get("member_nickname"));
							// The password comes from the form, not from the answer, so User keeps
							// exactly what was typed and can re-send it later.
							user.setMember_password(password.getText().toString());
							finish();
								
						}else{
							
							Toast.makeText(RegActivity.this,
									"注册失败，请修改注册名重新注册。", Toast.LENGTH_SHORT).show();
						}
						
						
					}
				},new WaitProgress.DataCallBack(){
			
			public void execute(){
				List<NameValuePair> lists = new ArrayList<NameValuePair>();
				
				// The user name goes under the key data, and the other two fields use the member_
				// names.
				BasicNameValuePair bn1 = new BasicNameValuePair("data",username.getText().toString());
				BasicNameValuePair bn2 = new BasicNameValuePair("member_password",password.getText().toString());
				BasicNameValuePair bn3 = new BasicNameValuePair("member_mail",email.getText().toString());
				
				lists.add(bn1);
				lists.add(bn2);
				lists.add(bn3);
				
			responseStr = requestData.reg("action=api&do=reg", lists);
				
				
			}
			
			}).waitDialog(RegActivity.this);
			}
		});
		
		
	}
	
	/**
	 * Raw server answer, written by the fetch callback and read by the result callback.
	 */
	private String responseStr = "";

}
