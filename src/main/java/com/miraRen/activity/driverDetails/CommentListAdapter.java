/*
 * Feeds a list view with rows built from the comment list kept on the application object, so the
 * adapter holds no data of its own and reflects that shared list. getCount treats a null list as
 * empty. getView builds each row from the comment at that position.
 */
package com.miraRen.activity.driverDetails;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miraRen.R;
import com.miraRen.application.App;

import java.util.ArrayList;

public class CommentListAdapter extends BaseAdapter {
	private Context context = null;
	private LayoutInflater  inflater = null;
	public CommentListAdapter(Context context){
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}
	public int getCount() {
		ArrayList<Comment> list = ((App)context.getApplicationContext()).getComments();
		if(list == null){
			return 0;
		}else{
			return list.size();
		}
	}

	public Object getItem(int position) {
		// Returns the position itself, not the Comment, so callers needing the object must read
		// the application list.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Comment comment = ((App)context.getApplicationContext()).getComments().get(position);

		// convertView is not reused, so every call inflates a new row.
		View v = inflater.inflate(R.layout.comment, null);
		ImageView imageView = (ImageView)v.findViewById(R.id.starlevel);
		// A null ec counts as 0 stars, and a non-numeric value makes parseInt throw
		// NumberFormatException.
		String starLevelStr = comment.getEc()==null?"0":comment.getEc();		
		int level = Integer.parseInt(starLevelStr);
		// Out-of-range levels are clamped: negative shows starlevel_0, and anything above 5, such
		// as 7, shows starlevel_5.
		if(level <= 0){
			imageView.setImageResource(R.drawable.starlevel_0);
		}else if(level == 1){
			imageView.setImageResource(R.drawable.starlevel_1);
		}else if(level == 2){
			imageView.setImageResource(R.drawable.starlevel_2);
		}else if(level == 3){
			imageView.setImageResource(R.drawable.starlevel_3);
		}else if(level == 4){
			imageView.setImageResource(R.drawable.starlevel_4);
		}else if(level >= 5){
			imageView.setImageResource(R.drawable.starlevel_5);
		}	
		
		TextView textView = (TextView)v.findViewById(R.id.client);
		textView.setText(comment.getAn());
		
		textView = (TextView)v.findViewById(R.id.time);
		textView.setText(comment.getOt());
		
		textView = (TextView)v.findViewById(R.id.comment);
		textView.setText(comment.getEr());
		
		return v;
	}

}
