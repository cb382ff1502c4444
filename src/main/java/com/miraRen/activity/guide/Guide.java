/*
 * Shows a four-image intro that the user pages through with horizontal swipes, cross-fading the
 * images in an ImageSwitcher. A left swipe on the last image opens Agreement and finishes this
 * screen. The activity registers itself with the App instance. The touch listener keeps the drag
 * start in its own fields and reads and updates the shared page index.
 */
package com.miraRen.activity.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.miraRen.R;
import com.miraRen.activity.agreement.Agreement;
import com.miraRen.application.App;

public class Guide extends Activity{
	
	private int index = 0;
	/**
	 * Must equal the length of imageId. Before each use, index is clamped into the range 0 to
	 * count-1.
	 */
	private int count = 4;
	
	private int[] imageId ={R.drawable.guide_1,R.drawable.guide_2,R.drawable.guide_3,R.drawable.guide_4};
	private ImageSwitcher imageswitcher=null;
	
	private App app = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		
		System.out.println("test 0");
		
		app = (App) getApplication();
		app.addActivity(this);
		
		imageswitcher =(ImageSwitcher)this.findViewById(R.id.guides);
		imageswitcher.setInAnimation(AnimationUtils.loadAnimation(this,
						android.R.anim.fade_in));
		imageswitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
						android.R.anim.fade_out));
		// The switcher alternates between two views made here. Each fills its parent, and FIT_XY
		// stretches the image to fill it.
		imageswitcher.setFactory(new ViewSwitcher.ViewFactory(){

			@Override
			public View makeView() {
				ImageView imageview=new ImageView(Guide.this);
				imageview.setScaleType(ImageView.ScaleType.FIT_XY);
				imageview.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT));
				return imageview;
			}
			
		});
		
		System.out.println("test 1");
		// Shows the first page so the display matches index 0.
		imageswitcher.setImageResource(imageId[0]);
		System.out.println("test 2");
		imageswitcher.setOnTouchListener(new View.OnTouchListener() {
			
			// These fields last between events. ACTION_DOWN records the start point, and ACTION_UP
			// compares the release point against it.
			int action=0;
			int startX=0,endX=0;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				action=event.getAction();
				switch(action){
				case MotionEvent.ACTION_DOWN:
					startX=(int)event.getX();
					endX=startX;
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					// Only a movement of more than 5 pixels counts as a swipe. For example, down
					// at x=100 and up at x=106 goes back one page, while up at x=103 does nothing.
					endX=(int)event.getX();
					// swipe right: show the previous page
					if((endX-startX)>5){
						
						startX=0;
						endX=0;
						
						if(index<0)
							index=0;
						if(index>=count)
							index=count-1;
						
						// On page 0, a right swipe leaves the page unchanged.
						if(index>0){
							index--;
							imageswitcher.setImageResource(imageId[index]);
						}
					// swipe left: show the next page, or leave the guide after the last one
					}else if((startX-endX)>5){
							
						startX=0;
						endX=0;
						
						if(index<0)
							index=0;
						// With index 3 and count 4, a left swipe launches Agreement instead of
						// stepping to index 4, which lies outside imageId.
						if(index>=count-1){
							Intent intent = new Intent(Guide.this, Agreement.class);
							startActivity(intent);
							finish();
						}else{
							index++;
							imageswitcher.setImageResource(imageId[index]);
						}
					}
					break;
				// Other actions clear the tracked positions.
				default:
					startX=0;
					endX=0;
					break;
				}
				// Returning true consumes ACTION_DOWN, which Android requires before it delivers
				// the later MOVE and UP events to this listener.
				return true;
			}
		});
		
	}
	
	private void onButtonClicked_ok(){	
	}
	
}
