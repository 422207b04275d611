package org.geometerplus.android.fbreader.library;

import android.content.Context;

/**
 * Stand-in for the outside e-book reader's library database: the one instance that the app creates.
 */
public class SQLiteBooksDatabase {
	private static SQLiteBooksDatabase ourInstance;

	public static SQLiteBooksDatabase Instance() {
		return ourInstance;
	}

	public SQLiteBooksDatabase(Context context, String name) {
		ourInstance = this;
	}
}
