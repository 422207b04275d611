package com.drarator.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import net.evrilio.app.R;

/**
 * Settings screen, opened from IndexActivity's menu. Its suggest item opens the feedback screen.
 */
public class SettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		findViewById(R.id.suggest).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingActivity.this, SuggestActivity.class));
			}
		});
	}
}
