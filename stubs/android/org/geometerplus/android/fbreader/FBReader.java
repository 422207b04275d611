package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the outside e-book reader: it shows which book it was asked to open (extra BookPath).
 */
public class FBReader extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("E-book reader: " + getIntent().getStringExtra("BookPath"));
		setContentView(text);
	}
}
