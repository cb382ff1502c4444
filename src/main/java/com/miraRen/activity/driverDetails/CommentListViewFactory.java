/*
 * Turns a DriverDetails list view into a pull-to-refresh list with a load-more footer.
 * createMyListView stores the activity and list, then initUI adds a hidden header and a footer and
 * attaches scroll and touch listeners. The scroll listener tracks the visible rows. The touch
 * handler starts tracking a drag only when the list is at its top, then moves the header through
 * DONE, PULL_To_REFRESH and RELEASE_To_REFRESH by drag distance. Releasing past the threshold
 * clears the application's comment list and calls searchComments again, while a footer tap calls
 * it without clearing.
 */
package com.miraRen.activity.driverDetails;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miraRen.R;
import com.miraRen.application.App;

public class CommentListViewFactory {
	private boolean isMoreDate = true;
	// first item in screen
	private int visibleFirsIndex = 0;
	// last item in screen, automatic cal
	private int visibleLastIndex = 0;
	// visible item count, automatic cal
	private int visibleItemCount;
	private boolean addOrder = true;
	public DriverDetails act = null;

	private View headerView;
	private ImageView headArrowImageView;
	private ProgressBar headProgressBarView;
	private TextView tishiStatusView;
	/**
	 * Static, so every instance shares it; the touch handler sets it back to true after each
	 * refresh.
	 */
	public static boolean canRefleash = true;
	private static final int RELEASE_To_REFRESH = 0;
	private static final int PULL_To_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	/**
	 * LOADING, like REFRESHING, makes the touch handler ignore drags and releases.
	 */
	private static final int LOADING = 4;
	/**
	 * Drag distance is divided by this, so with a 60 px header the finger must travel 180 px to
	 * reach release-to-refresh.
	 */
	private static final int RATIO = 3;
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;

	// whether the start position of the current touch has been recorded
	private boolean isRecored;
	/**
	 * Measured once in initUI; it is both the hiding padding and the refresh threshold.
	 */
	private int headerHeight;
	/**
	 * Taken from getY, so it is relative to the list view and compared against getY on later
	 * moves.
	 */
	private int startY;
	private int state;
	/**
	 * Set on entering RELEASE_To_REFRESH, so that falling back to PULL_To_REFRESH plays the
	 * reverse arrow rotation once.
	 */
	private boolean isBack;
	private ListView listView = null;
	private ProgressDialog processBar;

	private View footerView;
	private LinearLayout loadMoreLayout;
	private String TAG = "MyListView";

	/**
	 * Updates the arrow, spinner, prompt text and padding to match state, so callers set state
	 * first and then call this.
	 */
	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_To_REFRESH:
			headArrowImageView.setVisibility(View.VISIBLE);
			headProgressBarView.setVisibility(View.GONE);
			tishiStatusView.setVisibility(View.VISIBLE);

			headArrowImageView.clearAnimation();
			// Turns the arrow from 0 to -180 degrees and holds it there, flipping it to signal
			// release.
			headArrowImageView.startAnimation(animation);

			tishiStatusView.setText("松开刷新");

			Log.v(TAG, "当前状态，松开刷新");
			break;
		case PULL_To_REFRESH:
			headProgressBarView.setVisibility(View.GONE);
			tishiStatusView.setVisibility(View.VISIBLE);
			headArrowImageView.clearAnimation();
			headArrowImageView.setVisibility(View.VISIBLE);

			if (isBack) {
				isBack = false;
				headArrowImageView.clearAnimation();
				headArrowImageView.startAnimation(reverseAnimation);
				tishiStatusView.setText("下拉刷新");
			} else {
				tishiStatusView.setText("下拉刷新");
			}
			Log.v(TAG, "当前状态，下拉刷新");
			break;
		case REFRESHING:
			// Zero top padding shows the whole header while refreshing.
			headerView.setPadding(0, 0, 0, 0);

			headProgressBarView.setVisibility(View.VISIBLE);
			headArrowImageView.clearAnimation();
			headArrowImageView.setVisibility(View.GONE);
			tishiStatusView.setText("正在刷新...");
			Log.v(TAG, "当前状态,正在刷新...");
			break;
		case DONE:
			// Negative padding equal to the header height pushes it fully out of view.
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
	 * Measures a view that has no layout yet so its height can be read; missing layout params
	 * default to full width and wrap-content height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A positive fixed height is measured exactly, while 0, wrap or match height is measured
		// unconstrained, giving the content's natural height.
		if (lpHeight > 0) {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Must run before the touch handler or loadMore is used, since initUI fills the header fields
	 * they read; returns the same list it was given.
	 */
	public ListView createMyListView(DriverDetails act, ListView listView) {
		this.act = act;
		this.listView = listView;

		initUI();
		return this.listView;

	}

	// init the ui
	public void initUI() {
		processBar = new ProgressDialog(this.act);
		processBar.setCancelable(false);

		footerView = LayoutInflater.from(act).inflate(R.layout.list_footerview, null);
		headerView = LayoutInflater.from(act).inflate(R.layout.list_headview, null);

		loadMoreLayout = (LinearLayout) footerView.findViewById(R.id.loadMoreLayout);
		// Footer taps call searchComments(null) without clearing the list, unlike a pull refresh.
		loadMoreLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				act.searchComments(null);
			}
		});

		// Measured here because the header is not attached yet.
		measureView(headerView);
		headerHeight = headerView.getMeasuredHeight();

		listView.addFooterView(footerView);
		// As a header it holds position 0, so visibleFirsIndex is 0 only while the header row is
		// on screen.
		listView.addHeaderView(headerView, null, false);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				CommentListViewFactory.this.visibleItemCount = visibleItemCount;
				// For example, first row 3 with 5 visible gives a last index of 7.
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
				visibleFirsIndex = firstVisibleItem;
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleFirsIndex == 0) {
				}
			}
		});

		listView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				onTouchEvent(event);
				// Returning false lets the list still scroll and handle clicks after the pull
				// logic has seen the event.
				return false;
			}
		});

		// Start hidden above the list.
		headerView.setPadding(0, -1 * headerHeight, 0, 0);
		headerView.invalidate();
		headArrowImageView = (ImageView) headerView.findViewById(R.id.head_arrowImageView);
		headProgressBarView = (ProgressBar) headerView.findViewById(R.id.head_progressBar);
		tishiStatusView = (TextView) headerView.findViewById(R.id.head_tishi_TextView);

		animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		state = DONE;
	}

	/**
	 * load more comments if the footer has been set up
	 * 
	 * @param view
	 */
	public void loadMore(View view) {
		if (loadMoreLayout != null) {
			act.searchComments(null);
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int tempY = (int) event.getRawY();
		// Cancels any long press so a pull is not taken as a long click.
		listView.cancelLongPress();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// A press in mid-list records nothing, so pulling there does nothing.
			if (visibleFirsIndex == 0 && !isRecored) {

				isRecored = true;
				startY = (int) event.getY();
				Log.v(TAG, "在down时候记录当前位置‘");
			}
			break;
		case MotionEvent.ACTION_UP:
			// While refreshing or loading, a release changes no state but still resets the
			// tracking flags below.
			if (state != REFRESHING && state != LOADING) {
				if (state == DONE) {
				}
				if (state == PULL_To_REFRESH) {
					state = DONE;
					changeHeaderViewByState();
					Log.v(TAG, "由下拉刷新状态，到done状态");
				}
				if (state == RELEASE_To_REFRESH) {
					state = REFRESHING;
					changeHeaderViewByState();
					((App)act.getApplicationContext()).getComments().clear();
					act.searchComments(null);
					// State returns to DONE in the same call, so the header closes as soon as
					// searchComments returns.
					state = DONE;
					changeHeaderViewByState();
					canRefleash = true;
					Log.v(TAG, "由松开刷新状态，到done状态");
				}
			}
			// Reset so the next gesture records a fresh start point.
			isRecored = false;
			isBack = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int tempt = (int) event.getY();
			// A drag that reaches the top mid-gesture starts tracking from the current point.
			if (visibleFirsIndex == 0 && !isRecored) {
				Log.v(TAG, "在move时候记录下位置");
				isRecored = true;
				startY = tempt;
			}
			if (state != REFRESHING && isRecored && state != LOADING) {
				if (state == RELEASE_To_REFRESH) {
					// Keeps the list pinned to its top while the header is pulled.
					listView.setSelection(0);
					// pulled back above the threshold but still down
					if (((tempt - startY) / RATIO < headerHeight) && (tempt - startY) > 0) {
						state = PULL_To_REFRESH;
						changeHeaderViewByState();
					}
					// pushed back to the start position or above
					else if (tempt - startY <= 0) {
						state = DONE;
						changeHeaderViewByState();
						Log.v(TAG, "由松开刷新状态转变到done状态");
					}
				}
				// The checks run in sequence without else, so a single move can pass through more
				// than one state, for example DONE to PULL_To_REFRESH and then its padding update.
				if (state == PULL_To_REFRESH) {
					listView.setSelection(0);

					// pulled far enough to refresh on release
					if ((tempt - startY) / RATIO >= headerHeight) {
						state = RELEASE_To_REFRESH;
						isBack = true;
						changeHeaderViewByState();
						Log.v(TAG, "由done或者下拉刷新状态转变到松开刷新");
					} else if (tempt - startY <= 0) {
						state = DONE;
						changeHeaderViewByState();
						Log.v(TAG, "由DOne或者下拉刷新状态转变到done状态");
					}
				}
				if (state == DONE) {
					// Any downward movement from idle begins a pull.
					if (tempt - startY > 0) {
						state = PULL_To_REFRESH;
						changeHeaderViewByState();
					}
				}
				if (state == PULL_To_REFRESH) {
					// Padding grows from -headerHeight by a third of the drag: with a 60 px
					// header, a 90 px drag gives -30, showing half the header.
					headerView.setPadding(0, -1 * headerHeight + (tempt - startY) / RATIO, 0, 0);

				}
				if (state == RELEASE_To_REFRESH) {
					// Same formula past the threshold, so a 240 px drag gives +20 and pushes the
					// header below its natural position.
					headerView.setPadding(0, (tempt - startY) / RATIO - headerHeight, 0, 0);
				}
			}
			if (listView.getChildCount() == 0) {
			}
			break;
		}
		return true;
	}


}
