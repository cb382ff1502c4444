/*
 * Shows a reminder screen whose back button returns to MainActivity. On creation, it copies the
 * launching intent's refreshMap flag into the App instance, using false when the extra is absent,
 * and reads a back_to extra. The button sends an intent carrying turnTo=myDrivingService and then
 * finishes this screen.
 */
package com.miraRen.activity.kindlyReminder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.miraRen.R;
import com.miraRen.activity.main.MainActivity;
import com.miraRen.application.App;

public class KindlyReminder extends Activity {
	private String backTo = null;
	private App app = null;
	private boolean refreshMap = false;
	
     @Override
     public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (App) getApplication();
        app.addActivity(this);
        setContentView(R.layout.kindlyreminder);
        backTo = getIntent().getStringExtra("back_to");
        refreshMap = getIntent().getBooleanExtra("refreshMap", false);
        // Storing the flag in App keeps it available after this screen finishes.
        app.setRefreshMap(refreshMap);
        Button button = (Button) findViewById(R.id.kindlyreminder__button_back);
        button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				Intent intent = new Intent(KindlyReminder.this, MainActivity.class);
				// CLEAR_TOP together with SINGLE_TOP removes activities above an existing
				// MainActivity and delivers this intent to that instance instead of creating a new
				// one.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("turnTo", "myDrivingService");
				startActivity(intent);
				finish();
			}
		});
    }
}
