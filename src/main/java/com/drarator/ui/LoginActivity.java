/*
 * Collects a user name and password and posts them through RequestData while a WaitProgress dialog
 * is shown, then parses the reply. The DataCallBack stores the raw reply in responseStr, and the
 * WaitProgressCallBack reads that field, so it relies on the DataCallBack having run first. On
 * status "1" it fills the User singleton, marks LOGINSTATUS as "1", optionally opens the user info
 * screen and finishes. The register and re-register buttons replace this screen.
 */
package com.drarator.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.drarator.bean.User;
import com.drarator.commons.PraseData;
import com.drarator.commons.RequestData;
import com.drarator.commons.WaitProgress;
import com.drarator.commons.WaitProgress.DataCallBack;
import com.drarator.commons.WaitProgress.WaitProgressCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.evrilio.app.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginActivity extends BaseActivity {
	
	private EditText username;
	private EditText password;
	private RequestData requestData;
	private Button submitbut,rereg,reg;
	/**
	 * Hand-off between the two callbacks; it starts empty until a request has stored a reply.
	 */
	private String responseStr="";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_layout);

        requestData = new RequestData();
        
        username = (EditText)this.findViewById(R.id.username);
        password = (EditText)this.findViewById(R.id.password);
        
        submitbut = (Button)this.findViewById(R.id.submitbut);
        submitbut.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				new WaitProgress(new WaitProgressCallBack() {
					@Override
					public void execute() {
						Map<String, String> m = PraseData.login(responseStr);
						// Comparing from the literal means a missing status counts as a failed
						// login instead of throwing.
						if ("1".equals(m.get("status"))) {
							User user = User.getInstance();
							User.LOGINSTATUS="1";
							user.setMember_gold(m.get("member_gold"));
							user.setMember_id(m.get("member_id"));
							user.setMember_mail(m.get("member_mail"));
							user.setMember_name(m.get("member_name"));
							user.setMember_nickname(m.get("member_nickname"));
							// Flag "1" comes from IndexActivity when the user was not logged in;
							// the user info screen is started before finishing so the user lands
							// there.
							if("1".equals(getIntent().getStringExtra("flag"))){
								Intent intent = new Intent(LoginActivity.this,
										UserInfoActiivty.class);
								startActivity(intent);
							}
							LoginActivity.this.finish();
						} else {
							Toast.makeText(LoginActivity.this,
											"登录失败，请检查用户名和密码是否正确。",
											Toast.LENGTH_SHORT).show();
						}
					}
				}, new DataCallBack() {
					@Override
					public void execute() {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						// The user name is sent under the key "data", next to "member_password".
						NameValuePair param = new BasicNameValuePair("data",
								LoginActivity.this.username.getText().toString());
						NameValuePair param2 = new BasicNameValuePair(
								"member_password",
								LoginActivity.this.password.getText().toString());
						// The password is stored on the User singleton before the request is sent,
						// whatever the login outcome.
						User.getInstance()
								.setMember_password(
										LoginActivity.this.password
												.getText().toString());
						params.add(param);
						params.add(param2);
						// The query string selects the login action; the reply is only read by the
						// other callback.
						responseStr = requestData.login(
								"action=api&do=login", params);
					}
				}).waitDialog(LoginActivity.this);
			}
		});
        
        reg = (Button)this.findViewById(R.id.reg);
        reg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoginActivity.this, RegActivity.class);
				startActivity(intent);
				// Finishing takes the login screen off the back stack, so Back from registration
				// does not return here.
				LoginActivity.this.finish();
			}
		});
        
        rereg = (Button)this.findViewById(R.id.rereg);
        rereg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoginActivity.this, ReregActivity.class);
				startActivity(intent);
				// Same as registration: the login screen is closed once the re-register screen
				// starts.
				LoginActivity.this.finish();
			}
		});

    }

}
