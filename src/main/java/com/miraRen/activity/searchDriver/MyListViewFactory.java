/*
 * Adds a pull-to-refresh header to the driver search ListView. createMyListView stores the
 * SearchDriver screen and the list, then initUI inflates and measures the header, hides it with a
 * negative top padding equal to its height, and routes list touches into onTouchEvent. onScroll
 * tracks the first visible position, so a pull is recorded only while the top of the list is
 * shown. onTouchEvent moves state through DONE, PULL_To_REFRESH and RELEASE_To_REFRESH as the
 * finger moves, and changeHeaderViewByState redraws the arrow, spinner and text for each state.
 * Releasing past the threshold runs act.search(null).
 */
package com.miraRen.activity.searchDriver;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miraRen.R;

public class MyListViewFactory {
	private String TAG = "MyListView";
	private ListView listView = null;
	public  SearchDriver act = null;
	private ProgressDialog processBar;
	private boolean isMoreDate = true;
	private View footerView ;
	private int visibleFirsIndex = 0;//记录当前第一个数目
	private int visibleLastIndex = 0;//记录当前的最末项的位置
	private int visibleItemCount;//记录显示数目变化
	private boolean addOrder = true;//保存添加方式
	private LinearLayout loadMoreLayout ;
	
	/*********************************** MyHeardView *******************************************/
	//实际的PadingTop的距离与界面上偏移距离的比例
	private static final int RATIO = 3;
	
	//当前状态
	private static final int PULL_To_REFRESH = 1;
	/**
	 * States are compared by value only. REFRESHING and LOADING both block any state change during
	 * a move or release.
	 */
	private static final int RELEASE_To_REFRESH = 0;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	private static final int LOADING = 4;
	
	//表示松开刷新标志位
	private boolean isBack; 
	//用于保证startY的值在一个完整的touch事件中始终不变
	private boolean isRecored;
	/**
	 * Measured header height in pixels. A pull must move the finger RATIO times this far to reach
	 * RELEASE_To_REFRESH, so a 60 px header needs a 180 px drag.
	 */
	private int headerHeight;
	
	private View headerView;
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;
	
 
	
	//down时的y坐标
	private int startY;
	private ImageView headArrowImageView;//向下刷新的那个图标
	private ProgressBar headProgressBarView;//刷新时那个环形图标
	private TextView tishiStatusView;//刷新时下面的描述文字("下拉刷新"，"松开刷新"，"正在加载")
	
	/**
	 * Starts as DONE in initUI and is otherwise changed only in onTouchEvent, each change followed
	 * by changeHeaderViewByState.
	 */
	private int state;
	/**
	 * This flag is static, so every instance shares it. It is set to true after each refresh.
	 */
	public static boolean canRefleash = true;
	
	
	/**
	 * 根据当前状态更新headerView
	 */
	private void changeHeaderViewByState() {
		// Only REFRESHING and DONE set the padding here; during a pull, onTouchEvent sets the
		// padding after this call returns.
		switch (state) {
			case RELEASE_To_REFRESH://松开刷新状态
				// arrow图标改变当前箭头向上
				headArrowImageView.setVisibility(View.VISIBLE);
			
				// progressbar隐藏
				headProgressBarView.setVisibility(View.GONE);
				tishiStatusView.setVisibility(View.VISIBLE);
				// The animation is restarted from the start so the arrow turns to point up, and
				// fillAfter keeps it at the end angle.
				headArrowImageView.clearAnimation();
				headArrowImageView.startAnimation(animation);
				tishiStatusView.setText("松开刷新");
				 
				Log.v(TAG, "当前状态，松开刷新");
				break;
			case PULL_To_REFRESH://下拉刷新状态
				// progressbar隐藏
				headProgressBarView.setVisibility(View.GONE);
	
				// 显示提示文字
				tishiStatusView.setVisibility(View.VISIBLE);
				// 清除动画效果
				headArrowImageView.clearAnimation();
				// arrow图标显示
				headArrowImageView.setVisibility(View.VISIBLE);
				// 由"释放刷新"状态转变来
				if (isBack) {
					// isBack is consumed here, so the reverse turn plays once per return from
					// RELEASE_To_REFRESH.
					isBack = false;
					headArrowImageView.clearAnimation();
					headArrowImageView.startAnimation(reverseAnimation);
					tishiStatusView.setText("下拉刷新");
				} else {//由done 或者是初始状态
					tishiStatusView.setText("下拉刷新");
				}
				Log.v(TAG, "当前状态，下拉刷新");
				break;
	
			case REFRESHING://正在刷新
				headerView.setPadding(0, 0, 0, 0);
				headProgressBarView.setVisibility(View.VISIBLE);
				headArrowImageView.clearAnimation();
				headArrowImageView.setVisibility(View.GONE);
				tishiStatusView.setText("正在刷新...");
				
				Log.v(TAG, "当前状态,正在刷新...");
				break;
			case DONE://刷新完成（初始状态）
				// A top padding of minus the full height hides the header above the list again.
				headerView.setPadding(0, -1 * headerHeight, 0, 0);
				headProgressBarView.setVisibility(View.GONE);
				headArrowImageView.clearAnimation();
				headArrowImageView.setImageResource(R.drawable.pull_down_arrow);
				tishiStatusView.setText("下拉刷新");
				Log.v(TAG, "当前状态，done");
				break;
		}
	}
	
	/**
	 * “估计”headView的width以及height
	 *
	 * @param child
	 */
	private void measureView(View child) {
		// The header is measured before layout so that headerHeight is known inside initUI.
		ViewGroup.LayoutParams p = child.getLayoutParams();
		// A view inflated with a null parent has no LayoutParams, so full width and wrapped height
		// are assumed.
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A positive fixed height is measured exactly. MATCH_PARENT and WRAP_CONTENT are negative
		// constants, so they fall to UNSPECIFIED and the view reports its natural height.
		if (lpHeight > 0) {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
					View.MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
	
	/** 
	 * 制造MyListView
	 * @param listView 动态获取以后的的MyListView 
	 * @return
	 */
	public ListView createMyListView(SearchDriver act, ListView listView)
	{
		// act and listView must be set before initUI runs, because it uses both.
		this.act = act;
		this.listView = listView;
		initUI();
		return this.listView;
	}
	
	public void initUI()
	{
				
		processBar = new ProgressDialog(this.act);
		processBar.setCancelable(false);
		//加载footerView
		footerView= LayoutInflater.from(this.act).inflate(R.layout.list_footerview, null);
		headerView = LayoutInflater.from(this.act).inflate(R.layout.list_headview, null);
 
		
		loadMoreLayout = (LinearLayout)this.footerView.findViewById(R.id.loadMoreLayout);
		loadMoreLayout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				System.out.println("loadMore here....");
			}
		});
		
		// getMeasuredHeight is 0 until measure has run. On older Android versions, addHeaderView
		// must also come before the list gets its adapter.
		measureView(headerView);
		headerHeight = headerView.getMeasuredHeight();
		//给listView加入Header
		listView.addHeaderView(headerView, null, false);
		
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			  if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&visibleFirsIndex == 0)
			  {
			  }
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				MyListViewFactory.this.visibleItemCount = visibleItemCount;
				// Example: first position 0 with 7 rows visible gives visibleLastIndex 6. Position
				// 0 is the header.
				MyListViewFactory.this.visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
				MyListViewFactory.this.visibleFirsIndex = firstVisibleItem;
			}
		});
		listView.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				MyListViewFactory.this.onTouchEvent(event);
				// Returning false leaves the event to the ListView, so scrolling and clicks still
				// work while the pull is tracked.
				return false;
			}
		});
		
		
		
		
		//给headerView设置属性，初始化操作
		headerView.setPadding(0, -1 * headerHeight, 0, 0);
		headerView.invalidate();
		headArrowImageView = (ImageView) headerView.findViewById(R.id.head_arrowImageView);
		headProgressBarView = (ProgressBar) headerView.findViewById(R.id.head_progressBar);
		tishiStatusView = (TextView) headerView.findViewById(R.id.head_tishi_TextView);
		//箭头向上转动
		animation = new RotateAnimation(0,-180,Animation.RELATIVE_TO_SELF,0.5f, 
				Animation.RELATIVE_TO_SELF, 0.5f);
		// The arrow flips up over 250 ms and holds its end angle; reverseAnimation turns it back
		// in 200 ms.
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);
		//箭头向下转动。恢复初始化
		reverseAnimation = new RotateAnimation(-180,0,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);
		// DONE matches the header that was just hidden.
		state = DONE;
		
	
		
	}
	
	/**
	 * 加载更多数据
	 */
	public void loadMore(View loadMoreLayout)
	{
		if(loadMoreLayout != null)
		{
		}
		return;
	}
		
	/**
	 * listView的onTouch事件
	 */
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		int action = event.getAction();
		// Cancelling the long press keeps a drag from also firing a long press on a row.
		listView.cancelLongPress();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			//第一个item/view 显示给用户
			if (visibleFirsIndex == 0 && !isRecored) {
				//如果没有记住当前的y.等与记住现在的y
				isRecored = true;
				// startY comes from getY, as tempY does later, so their difference is the drag
				// distance in view coordinates.
				startY = (int) event.getY();
				Log.v(TAG, "在down时候记录当前位置‘");
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int tempY = (int) event.getY();
			//如果第一项漏给用户 没有记住y
			if (visibleFirsIndex == 0 && !isRecored) {
				Log.v(TAG, "在move时候记录下位置");
				isRecored = true;
				// A drag that began while the list was scrolled down starts measuring when the top
				// item comes into view.
				startY = tempY;
			}
			// 正在刷新或正在加载时状态不用改变
			if (state != REFRESHING && isRecored && state != LOADING) {
				if (state == RELEASE_To_REFRESH) {
					//通过listView滚动改变状态
					listView.setSelection(0);
					
					// While in RELEASE_To_REFRESH, falling under the threshold but still pulled
					// down returns to PULL_To_REFRESH. Moving up to or above the start point goes
					// to DONE.
					if (((tempY - startY)/RATIO < headerHeight)
							&& (tempY - startY) > 0) {//往上推了一下，露出头
						state = PULL_To_REFRESH;
						changeHeaderViewByState();
				 
					} else if (tempY - startY <= 0) {// 几乎就是全部隐藏。
						state = DONE;
						changeHeaderViewByState();
						Log.v(TAG, "由松开刷新状态转变到done状态");
						 
					}
				}
				// pull-refresh
				if (state == PULL_To_REFRESH) {// 往下滑动
					
						
					// setSelection(0) keeps the list pinned at the header, so the drag changes the
					// padding instead of scrolling the list.
					listView.setSelection(0);// 移动到 headview 的item开始
					// 往下拉了一下,可能已经超出了参数高度
					if ((tempY - startY)/RATIO >= headerHeight) {// 如果超过了参数的headerHeight
						state = RELEASE_To_REFRESH;
						isBack = true;
						changeHeaderViewByState();
						 
						Log.v(TAG, "由done或者下拉刷新状态转变到松开刷新");
						 
					} 
					else if (tempY - startY <= 0) {
						state = DONE;
						changeHeaderViewByState();
						Log.v(TAG, "由DOne或者下拉刷新状态转变到done状态");
						 
					}
				}
				// done状态下 
				if (state == DONE) {
					// This check runs after the blocks above, so a single move event can go from
					// DONE to PULL_To_REFRESH and get its padding set below.
					if (tempY - startY > 0) {
						state = PULL_To_REFRESH;
						changeHeaderViewByState();
					}
				}
				// The padding grows from minus headerHeight by one third of the drag. A 60 px
				// header with a 90 px drag gives -30, showing half the header. Past 180 px the
				// padding turns positive.
				if (state == PULL_To_REFRESH) {
					headerView.setPadding(0, -1 * headerHeight
							+ (tempY - startY)/RATIO, 0, 0);

				}
				if (state == RELEASE_To_REFRESH) {
					headerView.setPadding(0, (tempY - startY)/RATIO
							- headerHeight, 0, 0);
				}
			}
			if (listView.getChildCount() == 0) {
		    }
			break; 

		case MotionEvent.ACTION_UP:
			if (state != REFRESHING&&state != LOADING) {
				if (state == DONE) {
					// 什么都不做
				}
				if (state == PULL_To_REFRESH) {
					state = DONE;
					changeHeaderViewByState();
					Log.v(TAG, "由下拉刷新状态，到done状态");
					 
				}
				if (state == RELEASE_To_REFRESH) {
					// act.search runs inside this call, and state returns to DONE right after it,
					// so later touches never see REFRESHING from this path.
					state = REFRESHING;
					changeHeaderViewByState();
					act.search(null);
					state = DONE;
					changeHeaderViewByState();
					canRefleash = true;
					Log.v(TAG, "由松开刷新状态，到done状态");
				}
			}
			// Clearing these lets the next gesture record a fresh startY.
			isRecored = false;
			isBack = false;
			break;
		}
		return true;
	}
	 

 
	 
}
