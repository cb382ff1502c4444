/*
 * Collects a star rating and a free-text message, submits them on a ThreadSendFeedback worker, and
 * shows the outcome through MsgHandler on the UI thread. The handler is put into the inherited
 * handler field before the submit listener is attached, so it is already in place when the first
 * submit can happen.
 */
package com.miraRen.activity.feedback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.miraRen.R;
import com.miraRen.activity.base.BaseActivity;
import com.miraRen.application.App;
import com.miraRen.thread.ThreadSendFeedback;

/**
 * 意见反馈
 */
public class Feedback extends BaseActivity {
	private RatingBar ratingBar = null;
	private EditText msg = null;
	private App app = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (App) getApplication();
		app.addActivity(this);
		setContentView(R.layout.feedback);
		handler = new MsgHandler(this);
		ratingBar = (RatingBar) findViewById(R.id.ratingbar);
		msg = (EditText) findViewById(R.id.msg);
		((Button) findViewById(R.id.submit)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The rating is truncated to a whole number and sent as text, so a rating of 3.5
				// stars goes out as "3".
				new ThreadSendFeedback(Feedback.this, "" + (int) ratingBar.getRating(),
						msg.getText().toString()).start();
			}
		});
		((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	static class MsgHandler extends Handler {
		Feedback fb = null;

		public MsgHandler(Feedback fb) {
			this.fb = fb;
		}

		@Override
		public void handleMessage(Message msg) {
			// A what of 1 is the only success case: it thanks the user and closes the screen. Any
			// other value keeps the form open with a retry hint, so the typed text is not lost.
			if (msg.what == 1) {
				Toast.makeText(fb, "感谢您的反馈!", Toast.LENGTH_LONG).show();
				fb.finish();
			} else {
				Toast.makeText(fb, "反馈失败，请稍后重试!", Toast.LENGTH_LONG).show();
			}
		}
	}
}
