package org.vudroid.pdfdroid;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the outside PDF viewer: it shows which document (the intent's Uri) it was asked to open.
 */
public class PdfViewerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("PDF viewer: " + getIntent().getData());
		setContentView(text);
	}
}
