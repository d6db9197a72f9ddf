/*
 * Shows the help_text string resource in the shared single-text layout, which LeadActivity also
 * uses.
 */
package com.cyranor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.cyranor.R;

/**
 * 帮助
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text);
		((TextView) findViewById(R.id.text)).setText(R.string.help_text);
	}
}
