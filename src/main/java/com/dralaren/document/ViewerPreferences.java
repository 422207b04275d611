/*
 * Keeps a list of document Uris, newest first, in a private preferences file as one
 * newline-separated string. addRecent reads the list through getRecent, moves the given Uri to the
 * front and writes the whole list back at once.
 */
package com.dralaren.document;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The documents opened recently, newest first, kept across runs.
 */
public class ViewerPreferences {
	private SharedPreferences sharedPreferences;

	public ViewerPreferences(Context context) {
		sharedPreferences = context.getSharedPreferences("recent", Context.MODE_PRIVATE);
	}

	public void addRecent(Uri uri) {
		List<Uri> recent = getRecent();
		// Dropping an equal entry first keeps each Uri listed once; for example, [b, a] plus a
		// becomes [a, b].
		recent.remove(uri);
		recent.add(0, uri);
		StringBuilder text = new StringBuilder();
		for (Uri item : recent) {
			text.append(item).append('\n');
		}
		sharedPreferences.edit().putString("recent", text.toString()).commit();
	}

	public List<Uri> getRecent() {
		List<Uri> recent = new ArrayList<Uri>();
		for (String item : sharedPreferences.getString("recent", "").split("\n")) {
			if (item.length() > 0) {
				recent.add(Uri.parse(item));
			}
		}
		return recent;
	}
}
