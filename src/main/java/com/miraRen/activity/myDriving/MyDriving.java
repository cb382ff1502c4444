/*
 * Shows the order layout as a fixed screen; it keeps no state and reacts to no input.
 */
package com.miraRen.activity.myDriving;

import android.app.Activity;
import android.os.Bundle;

import com.miraRen.R;

public class MyDriving extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order);
	}
}
