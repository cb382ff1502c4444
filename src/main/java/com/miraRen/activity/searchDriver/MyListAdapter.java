/*
 * Feeds the driver search list. Each row shows one driver from the App's search results, with
 * name, status, trip count, driving years, company, distance, arrival time, star image and photo.
 * getCount re-reads that list and keeps mChecked, a parallel list of check flags that getView
 * reads and writes by position, so getCount must have run for the current list before any getView.
 * Only idle drivers get a check box. Tapping a row stores its driver in App and opens
 * DriverDetails.
 */
package com.miraRen.activity.searchDriver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.miraRen.R;
import com.miraRen.activity.driverDetails.DriverDetails;
import com.miraRen.application.App;
import com.miraRen.pojo.Driver;
import com.miraRen.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class MyListAdapter extends BaseAdapter{
	private Context context = null;
	private LayoutInflater inflater = null;
	private ArrayList<Driver> drivers = null;
	Driver driver = null;
	private int driverC = 0;
	App app = null;
	/**
	 * Check flag per row, indexed like drivers. The flags survive only while the driver count
	 * stays the same.
	 */
	List<Boolean> mChecked = null;
	
	@SuppressLint("UseSparseArrays")
	public MyListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.app = (App)this.context.getApplicationContext();

	}

	/**
	 * The search results are re-read on every call. If mChecked already has the list's length, its
	 * flags are kept, so going from 5 drivers to 5 keeps the checks, while 5 to 6 resets all six
	 * to false. A null list gives a count of 0 and leaves mChecked as it was.
	 */
	public int getCount() {
		int count = 0;
		this.drivers = app.getSearchDrivers();
		if(this.drivers != null)
		{
			if(mChecked != null && mChecked.size() == this.drivers.size()) return mChecked.size(); // 保留已勾选的司机
			mChecked = new ArrayList<Boolean>();
			for (int i = 0; i < this.drivers.size(); i++) {
				mChecked.add(false);
			}
			count = this.drivers.size();
		}
		return count;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Subviews are looked up once per inflated row, and recycled rows get them back from
			// the tag.
			convertView = this.inflater.inflate(R.layout.driverinfo, null);
			holder = new ViewHolder();
			holder.driverName = (TextView) convertView.findViewById(R.id.driverName);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			holder.daijiacishu = (TextView) convertView.findViewById(R.id.daijiacishu);
			holder.jialing = (TextView) convertView.findViewById(R.id.jialing);
			holder.suoshugongsi = (TextView) convertView.findViewById(R.id.suoshugongsi);
			holder.juli = (TextView) convertView.findViewById(R.id.juli);
			holder.yujidaoda = (TextView) convertView.findViewById(R.id.yujidaoda);
			holder.starlevel = (ImageView) convertView.findViewById(R.id.starlevel);
			holder.driverImg = (ImageView) convertView.findViewById(R.id.driverImg);
			holder.checkDriver = (CheckBox) convertView.findViewById(R.id.check_driver);
			holder.dn = (TextView) convertView.findViewById(R.id.dn);

		
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		App app = (App)this.context.getApplicationContext();
		// The driver is fetched again by position, so the App list must not have shrunk since
		// getCount ran.
		this.drivers = app.getSearchDrivers();
		this.driver = this.drivers.get(position);
		
		holder.driverName.setTypeface(Typeface.DEFAULT_BOLD);
		holder.driverName.setText(driver.getNa());
		holder.dn.setText(driver.getDn());
		holder.status.setText(driver.getSs());
		// The old listener is detached before setChecked; otherwise restoring this row's flag
		// would be written into the slot of the position this recycled view showed before.
		holder.checkDriver.setOnCheckedChangeListener(null); // 复用的行按本行司机重设勾选
		holder.checkDriver.setChecked(mChecked.get(position));
		holder.checkDriver.setClickable(true);
		if(driver.getSs().trim().equals("空闲"))
		{  //只有空闲的司机，才可以多选
			holder.status.setBackgroundResource(R.drawable.status_busy); 
			holder.checkDriver.setVisibility(View.VISIBLE); 
			//根据所需要的司机数，设置CheckBox是否选中。
			this.driverC = app.getDriversForOrder();
			// Example: with getDriversForOrder 3 and getUdc 1, every idle row drawn is forced to
			// checked and made unclickable. With getUdc at 3 or more, the stored flag stays as the
			// user left it.
			if(app.getUdc() < this.driverC)
			{
				mChecked.set(position, true);
				holder.checkDriver.setChecked(true);
				holder.checkDriver.setClickable(false);
			}
		}else
		{
			holder.status.setBackgroundResource(R.drawable.status_idl);
			holder.checkDriver.setVisibility(View.INVISIBLE); 
		}
		// The listener is attached after the forced state, so only user taps update mChecked for
		// this position.
		holder.checkDriver.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				mChecked.set(position, isChecked);
			}
		});
		holder.daijiacishu.setText("代驾次数:" + driver.getDc()+" 次");
		holder.jialing.setText("驾龄:" + driver.getAg() + "年");
		holder.suoshugongsi.setText("司机所属公司:" + driver.getUm());
		holder.juli.setText("距离:" + driver.getKm()+" 公里");
		holder.yujidaoda.setText("预计到达:" + driver.getYh()+" 分钟");
	  	// A null rating counts as 0, and a non-numeric one makes parseInt throw. Values below 0
	  	// show the empty image and values above 5 the full one, so a rating of 7 shows
	  	// starlevel_5.
	  	int starLevel = Integer.parseInt(driver.getXj()==null?"0":driver.getXj());
		if(starLevel<=0)
		{
			holder.starlevel.setImageResource(R.drawable.starlevel_0);
		}else if(starLevel == 1)
		{
			holder.starlevel.setImageResource(R.drawable.starlevel_1);
		}else if(starLevel == 2)
		{
			holder.starlevel.setImageResource(R.drawable.starlevel_2);
		}else if(starLevel == 3)
		{
			holder.starlevel.setImageResource(R.drawable.starlevel_3);
		}else if(starLevel == 4)
		{
			holder.starlevel.setImageResource(R.drawable.starlevel_4);
		}else if(starLevel >= 5)
		{
			holder.starlevel.setImageResource(R.drawable.starlevel_5);
		}
 
		// The row's image value goes on the view's tag before the fetch starts. The placeholder is
		// shown until the driver holds a bitmap.
		holder.driverImg.setTag(driver.getIm());
		ImageUtils.getImageFromNET(holder.driverImg, driver);
		if(driver.getBitmap() != null)
		{
			holder.driverImg.setImageBitmap(driver.getBitmap());
		}else
		{
			holder.driverImg.setImageDrawable(this.context.getResources().getDrawable(R.drawable.driverimage));
		}
		// A new listener is created per bind and captures this row's driver, because the driver
		// field is overwritten on every getView.
		convertView.setOnClickListener(new ViewListener(driver,context));
		
		System.out.println("adapter refresh "+driver.getNa());
		
		return convertView;
	}
	
	
	/**
	 * Passes the driver to DriverDetails through the App object rather than the Intent, then
	 * starts that screen with the adapter's context.
	 */
	class  ViewListener implements View.OnClickListener{
		private Driver driver = null;
		private Context context = null;
		public ViewListener(Driver driver, Context context)
		{
			this.driver = driver;
			this.context = context;
		}
		public void onClick(View v) {
			Intent view = new Intent(context,DriverDetails.class);
			App app = (App) this.context.getApplicationContext();
			app.setDriver(driver);
			context.startActivity(view);
		}
	}

	/**
	 * Holds the row's subviews and is stored as the row view's tag.
	 */
	public static class ViewHolder {
		private TextView daijiacishu = null;
		private TextView status = null;
		private TextView suoshugongsi = null;
		private TextView jialing = null;
		private TextView driverName = null;
		private TextView juli = null;
		private TextView yujidaoda = null;
		private ImageView starlevel = null;
		private ImageView driverImg = null;
		private CheckBox checkDriver = null;
		private TextView dn = null;
	}

}
