package com.drarator.ui;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every screen that BaseActivity creates, so that exit() can close them all.
 */
public class CloseAppManager {
	private static CloseAppManager instance;
	private List<Activity> activities = new ArrayList<Activity>();

	public static CloseAppManager getInstance() {
		if (instance == null) {
			instance = new CloseAppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}
}
