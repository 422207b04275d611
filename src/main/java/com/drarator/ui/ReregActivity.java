/*
 * Password-change screen that uses the same form and the same two-callback WaitProgress flow as
 * registration, but a different layout. The typed name, new password and mail go to the server's
 * setpwd action, sent through the same reg request method. PraseData.rereg parses the answer. On
 * status "1" the shared User is marked logged in, its member fields are refreshed, the new
 * password is stored and the screen closes; otherwise a toast reports failure.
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

public class ReregActivity extends BaseActivity {
	
	private EditText username;
	private EditText password;
	private EditText email;
	private EditText password2;
	private Button reg;
	private RequestData requestData;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rereg_layout);
		
		
		requestData = new RequestData();
		username = (EditText)findViewById(R.id.username);
		password = (EditText)findViewById(R.id.password);
		email = (EditText)findViewById(R.id.email);
		password2 = (EditText)findViewById(R.id.password2);
		reg = (Button)findViewById(R.id.reg);
		reg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The two password entries must be equal before anything is sent; two empty
				// entries also pass.
				if (!password.getText().toString().equals(password2.getText().toString())) {
					Toast.makeText(ReregActivity.this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
					return;
				}
				new WaitProgress(new WaitProgress.WaitProgressCallBack() {
					
					@Override
					public void execute() {
						
						Map<String,String> m =PraseData.rereg(responseStr);
						
						
						// A missing status fails this comparison safely and leads to the failure
						// toast.
						if("1".equals(m.get("status"))){
							
							User user = User.getInstance();
							//存入信息含登入状态
							User.LOGINSTATUS = "1";//1表状态0不存在
							
							user.setMember_gold(m.get("member_gold"));
							user.setMember_id(m.get("member_id"));
							user.setMember_mail(m.get("member_mail"));
							user.setMember_name(m.get("member_name"));
							user.setMember_nickname(m.get("member_nickname"));
							// Storing the typed password lets later silent logins, such as the one
							// in the account screen, use the new value.
							user.setMember_password(password.getText().toString());
							finish();
								
						}else{
							
							Toast.makeText(ReregActivity.this,
									"修改密码失败", Toast.LENGTH_SHORT).show();
						}
						
						
					}
				},new WaitProgress.DataCallBack(){
			
			public void execute(){
				List<NameValuePair> lists = new ArrayList<NameValuePair>();
				
				// The user name travels under the key data, as on the other account screens.
				BasicNameValuePair bn1 = new BasicNameValuePair("data",username.getText().toString());
				BasicNameValuePair bn2 = new BasicNameValuePair("member_password",password.getText().toString());
				BasicNameValuePair bn3 = new BasicNameValuePair("member_mail",email.getText().toString());
				
				lists.add(bn1);
				lists.add(bn2);
				lists.add(bn3);
				
			responseStr = requestData.reg("action=api&do=setpwd", lists);
				
				
			}
			
			}).waitDialog(ReregActivity.this);
			}
		});
		
		
	}
	
	/**
	 * Raw setpwd answer, filled by the fetch callback before the result callback parses it.
	 */
	private String responseStr = "";

}
