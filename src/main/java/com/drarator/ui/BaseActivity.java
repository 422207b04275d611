/*
 * Removes the window title before subclasses set their content, then registers each instance with
 * the app-closing manager.
 */
package com.drarator.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class BaseActivity  extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//将实例加入管理队列中
		CloseAppManager.getInstance().addActivity(this);

	}


}
