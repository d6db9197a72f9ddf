/*
 * Shows the lead_text string resource in the same single-text layout that HelpActivity uses, set
 * once on create.
 */
package com.cyranor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.cyranor.R;

/**
 * 关于我们
 */
public class LeadActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text);
		((TextView) findViewById(R.id.text)).setText(R.string.lead_text);
	}
}
