/*
 * Account screen. onCreate shows the name, mail and gold held in the shared User and wires buttons
 * to change the password, open the purchase list, log out or close. Every onResume logs in again
 * with the stored name and password behind a WaitProgress dialog. On status "1" the User fields
 * and the login flag are refreshed; otherwise they stay as they were. The text views are filled
 * only in onCreate, so a refresh changes the shared User but not what is already on screen.
 */
package com.drarator.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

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

public class UserInfoActiivty extends BaseActivity {
	
	private Button submitbut;
	private Button cancel;
    private TextView username;
    private TextView email;
    private TextView gold;
    private Button rereg;
    private TextView tobuylist;
    private RequestData requestData;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_info_layout);		
		requestData = new RequestData();
		
		tobuylist = (TextView)findViewById(R.id.tobuylist);
		username = (TextView)findViewById(R.id.username);
		email = (TextView)findViewById(R.id.email);
		gold = (TextView)findViewById(R.id.gold);
		submitbut = (Button)findViewById(R.id.submitbut);
		cancel = (Button)findViewById(R.id.cancel);
		
		
		// These values come from User as it is when the screen opens, before the onResume login
		// has run.
		username.setText(User.getInstance().getMember_name());
		email.setText(User.getInstance().getMember_mail());
		gold.setText(User.getInstance().getMember_gold());
		
		
		rereg = (Button)findViewById(R.id.rereg);
		rereg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserInfoActiivty.this,ReregActivity.class);
				startActivity(intent);
				// Finishing here means leaving the password screen does not return to this one.
				finish();
				
				
			}
		});
		tobuylist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unlike the password button, this keeps the account screen open underneath.
				Intent intent = new Intent(UserInfoActiivty.this,BuyListActivity.class);
				startActivity(intent);
				
				
			}
		});
		
		submitbut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Logging out only clears the flag; the stored member fields and password stay in
				// User.
				User.LOGINSTATUS = "0";//1表状态0不存在
				finish();
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		 
		 
		 new WaitProgress(new WaitProgress.WaitProgressCallBack() {
				
				@Override
				public void execute() {
					
                     // The answer is parsed with the login parser; a missing or different status
                     // leaves User untouched, the login flag included.
                     Map<String,String> m =PraseData.login(responseStr);
				       
					
						if("1".equals(m.get("status"))){
							
							User user = User.getInstance();
							//存入信息含登入状态
							User.LOGINSTATUS = "1";//1表状态0不存在
							
							user.setMember_gold(m.get("member_gold"));
							user.setMember_id(m.get("member_id"));
							user.setMember_mail(m.get("member_mail"));
							user.setMember_name(m.get("member_name"));
							// The password is not reset here, so the one that was sent stays
							// stored.
							user.setMember_nickname(m.get("member_nickname"));
							
							}
						
						
				}
			},new WaitProgress.DataCallBack(){
			
				
				public void execute(){
					
					List<NameValuePair> lists = new ArrayList<NameValuePair>();
					// Re-sends the name and password saved in User, e.g. by the registration
					// screen, so a good answer refreshes gold and the other fields.
					BasicNameValuePair bn1 = new BasicNameValuePair("data",User.getInstance().getMember_name());
                    BasicNameValuePair bn2 = new BasicNameValuePair("member_password",User.getInstance().getMember_password());
					
   			        lists.add(bn1);
   			        lists.add(bn2);
					
				 responseStr = requestData.login("action=api&do=login", lists);
					 
					
				}
				
				}).waitDialog(UserInfoActiivty.this);
	}
	
	/**
	 * Raw login answer, written by the fetch callback and parsed by the result callback.
	 */
	private String responseStr = "";


}
