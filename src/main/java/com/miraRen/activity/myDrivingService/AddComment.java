/*
 * Lets the user rate a driver and leave a comment on one order. The order id and driver number
 * come in as intent extras. Pressing submit opens a progress dialog and hands the values to a
 * ThreadSendComment. MsgHandler closes that dialog and treats what == 1 as success, which returns
 * the user to MainActivity; any other value shows a failure toast.
 */
package com.miraRen.activity.myDrivingService;

import android.app.ProgressDialog;
import android.content.Intent;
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
import com.miraRen.activity.main.MainActivity;
import com.miraRen.application.App;
import com.miraRen.thread.ThreadSendComment;

public class AddComment extends BaseActivity{
	
	private Button buttonBack = null;
	private Button buttonSubmit = null;
	private RatingBar ratingbar = null;
	private EditText comment = null;
	private String driverNo = null;
	private String orderId = null;
	
	/**
	 * Created only when submit is pressed, and MsgHandler cancels it, so a handled message assumes
	 * submit ran first.
	 */
	private ProgressDialog processDialog = null;
	
	private App app = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (App)getApplication();
		app.addActivity(this);
		setContentView(R.layout.addcomment);
		// The handler field is inherited from BaseActivity; the MsgHandler stored here is where
		// outcomes for this screen are handled.
		handler = new MsgHandler(this);
		Intent intent = this.getIntent();
		orderId = intent.getStringExtra("orderId");
		driverNo = intent.getStringExtra("driverNo");
		ratingbar = (RatingBar)findViewById(R.id.ratingbar);
		comment = (EditText)findViewById(R.id.comment);
		comment.setMaxWidth(comment.getWidth());
		buttonBack = (Button)findViewById(R.id.back);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AddComment.this.finish();
			}
			
		});
		buttonSubmit = (Button)findViewById(R.id.submit);
		buttonSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				processDialog = createProcessDialog("正在处理...");
				// getRating returns a float and the cast truncates it, so 3.5 stars is sent as
				// "3"; the two checks below then keep the value within 0..5.
				int rating = (int) ratingbar.getRating();
				if(rating < 0){
					rating = 0;
				}
				if(rating > 5){
					rating = 5;
				}
				String comment2 = comment.getText().toString();
				// The rating is sent as a string, and the comment text may be empty.
				ThreadSendComment send = new ThreadSendComment(AddComment.this,orderId,driverNo,Integer.toString(rating),comment2);
				send.start();
			}
			
		});
	}
	
	static class MsgHandler extends Handler{
		
		AddComment ac = null;
		
		public MsgHandler(AddComment ac){
			this.ac = ac;
		}
		
		public void handleMessage(Message msg){
			ac.processDialog.cancel();
			if (msg.what == 1){
				Toast.makeText(ac, "评价成功!", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(ac,MainActivity.class);
				// CLEAR_TOP together with SINGLE_TOP reuses an existing MainActivity and finishes
				// everything above it, this screen included, instead of stacking a new copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Tells MainActivity which section to show once it is back in front.
				intent.putExtra("turnTo","myDrivingService");
				ac.startActivity(intent);
			}else{
				Toast.makeText(ac, "评价失败!", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
