package com.tortelin.slidingnavigator;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

/**
 * Sets up a screen whose layout holds the sliding navigator; all sliding behaviour lives in
 * SlidingNavigator.
 */
public class SlidingNatvigatorActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sliding_natvigator);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.sliding_natvigator, menu);
		// Returning true makes the inflated options menu show.
		return true;
	}

}
