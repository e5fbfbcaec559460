/*
 * A ListView with a footer that implements pull-up-to-load-more. onScroll tracks whether the last
 * row is visible, and onTouchEvent records where a drag starts at the bottom. While the finger
 * moves, a state machine passes through DONE, PULL_To_REFRESH and RELEASE_To_REFRESH and stretches
 * the footer's bottom padding. Releasing past the threshold enters REFRESHING and calls the
 * listener. Only onRefreshComplete leaves REFRESHING, so the caller must call it.
 */
package com.bellero.couponmodule.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellero.couponmodule.R;
import com.bellero.couponmodule.tool.BelleRoLog;

public class RefreshableListView extends ListView implements AbsListView.OnScrollListener {

	private static final String TAG = "listview";
	private static final int RELEASE_To_REFRESH = 0;
	// 上拉状态
	private static final int PULL_To_REFRESH = 1;
	// 正在刷新的状态
	private static final int REFRESHING = 2;
	// 刷新完成或未刷新状态
	private static final int DONE = 3;
	private static final int LOADING = 4;
	// 拖曳距離與 padding 的比例
	private static final int RATIO = 3;

	private LayoutInflater inflater;
	private LinearLayout bottomView;

	private TextView tipsTextview;
	private ProgressBar progressBar;

	private int headContentHeight;
	private int headContentWidth;

	/**
	 * Set once a drag has begun with the last row visible; startY is meaningful only while this is
	 * true, and ACTION_UP clears it.
	 */
	private boolean isRecored;
	private boolean isRefreshable;
	private boolean isBack;
	private int startY;
	private int state;
	/**
	 * The first visible position plus the visible count; it equals the adapter's count when the
	 * final row is on screen.
	 */
	private int lastItemIndex;
	private OnRefreshListener refreshListener;
	
	public RefreshableListView(Context context) {
		super(context);
		init(context);
	}

	public RefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	/**
	 * Measures the footer before layout so that its natural height is known; headContentHeight
	 * then serves as both the drag threshold and the base padding while pulling. The footer is
	 * added as not selectable, and the view listens to its own scrolls to keep lastItemIndex
	 * current.
	 */
	private void init(Context context){
		setCacheColorHint(0);
		inflater = LayoutInflater.from(context);
		
		bottomView = (LinearLayout) inflater.inflate(R.layout.view_head, null);

		progressBar = (ProgressBar) bottomView
				.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) bottomView.findViewById(R.id.head_tipsTextView);

		measureView(bottomView);
		headContentHeight = bottomView.getMeasuredHeight();
		headContentWidth = bottomView.getMeasuredWidth();
		bottomView.setPadding(0, 0, 0, 0);
		bottomView.invalidate();
		addFooterView(bottomView, null, false);
		setOnScrollListener(this);

		state = DONE;
		isRefreshable = true;		
	}

	public void onScroll(AbsListView arg0, int firstVisiableItem,
			int arg2, int totalItemCount) {
		lastItemIndex = firstVisiableItem + arg2;
	}

	public void onScrollStateChanged(AbsListView arg0, int arg1) {
	}

	public boolean onTouchEvent(MotionEvent event) {

		if (isRefreshable) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				BelleRoLog.e("list Size:" + getAdapter().getCount());
				// Tracking starts here only if the last row is visible; otherwise ACTION_MOVE can
				// start it later, once the bottom is reached.
				if (lastItemIndex == getAdapter().getCount() && !isRecored) {
					isRecored = true;
					startY = (int) event.getY();
					Log.v(TAG, "上拉更新");
				}
				break;

			case MotionEvent.ACTION_UP:
				// On release, a drag still below the threshold returns to DONE, and one past it
				// enters REFRESHING and notifies the listener. The tracking flags are reset in
				// either case.
				if (state != REFRESHING && state != LOADING) {
					if (state == PULL_To_REFRESH) {
						state = DONE;
						changeHeaderViewByState();
	
						Log.v(TAG, "更新完畢\u05f4\u032c");
					}
					if (state == RELEASE_To_REFRESH) {
						state = REFRESHING;
						changeHeaderViewByState();
						onRefresh();
	
						Log.v(TAG, "更新中");
					}
				}
				isRecored = false;
				isBack = false;
	
				break;
	
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
	
				if (!isRecored && lastItemIndex == getAdapter().getCount()) {
					isRecored = true;
					startY = tempY;
				}
	
				if (state != REFRESHING && isRecored && state != LOADING) {
	
					Log.v(TAG, "status: " + state);
					if (state == RELEASE_To_REFRESH) {
						
						// Keeps the list pinned to its end while the footer stretches.
						setSelection(getAdapter().getCount());
	
						// In the release state, shrinking the drag below the threshold goes back
						// to pull, and moving to or below the start point cancels to DONE.
						if (((startY - tempY) / RATIO < headContentHeight)
								&& (startY - tempY) > 0) {
							state = PULL_To_REFRESH;
							changeHeaderViewByState();
	
							Log.v(TAG, "上拉更新");
						} else if (startY - tempY <= 0) {
							state = DONE;
							changeHeaderViewByState();
	
							Log.v(TAG, "更新完畢");
						}
					}
					if (state == PULL_To_REFRESH) {
	
						Log.v(TAG, "上拉中");
						setSelection(getAdapter().getCount());
	
						// The drag is startY minus the current Y, scaled by RATIO. With a 60 px
						// footer, dragging up 150 px gives 50 and stays in pull, while 200 px
						// gives 66 and switches to release.
						if ((startY - tempY) / RATIO > headContentHeight) {
	
							state = RELEASE_To_REFRESH;
							isBack = true;
							changeHeaderViewByState();
	
							Log.v(TAG, "放開更新");
						} else if (startY - tempY <= 0) {
							state = DONE;
							changeHeaderViewByState();
	
							Log.v(TAG, "更新完畢\u032c");
						}
					}
					
					// A fresh upward drag from DONE enters the pull state, so the padding below is
					// already applied on the same event.
					if (state == DONE && startY - tempY>0) {
						state = PULL_To_REFRESH;
						changeHeaderViewByState();
					}
	
					if (state == PULL_To_REFRESH) {
						// The padding grows with the drag: a footer height of 60 and a drag of 150
						// give 60 + 50 = 110 px.
						bottomView.setPadding(0, 0, 0, headContentHeight * 1
								+ (startY - tempY) / RATIO);
					}
					if (state == RELEASE_To_REFRESH) {
						bottomView.setPadding(0, 0, 0, headContentHeight * 1
								+ (startY - tempY) / RATIO);
					}
	
				}
				break;
			}
		}
		// Always passes the event on, so normal scrolling still happens alongside the tracking.
		return super.onTouchEvent(event);
	}

	/**
	 * Updates the footer contents for the current state; REFRESHING and DONE also set the bottom
	 * padding back to 0, collapsing the stretch.
	 */
	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_To_REFRESH:

			progressBar.setVisibility(View.GONE);
			tipsTextview.setVisibility(View.VISIBLE);
			tipsTextview.setText(getContext().getString(R.string.list_refresh));

			break;
		case PULL_To_REFRESH:

			progressBar.setVisibility(View.GONE);

			tipsTextview.setVisibility(View.VISIBLE);

			if (isBack) {
				isBack = false;
				tipsTextview.setText(getContext().getString(R.string.list_up_refresh));
			} else {
				tipsTextview.setText(getContext().getString(R.string.list_up_refresh));
			}
			break;

		case REFRESHING:

			bottomView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextview.setText(getContext().getString(R.string.list_refreshing));

			break;

		case DONE:

			bottomView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText(getContext().getString(R.string.list_get_more));
			break;
		}
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		isRefreshable = true;
	}
	
	public void setRefreshable(boolean isMore){
		// false hides the tip and makes onTouchEvent skip all tracking; setonRefreshListener turns
		// it back on.
		isRefreshable = isMore;
		if(isRefreshable){
			tipsTextview.setText(getContext().getString(R.string.list_get_more));
			tipsTextview.setVisibility(VISIBLE);
		}else{
			tipsTextview.setText("");
			tipsTextview.setVisibility(GONE);
		}
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public void onRefreshComplete() {
		state = DONE;
		changeHeaderViewByState();
	}

	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	// Measure the view
	private void measureView(View child) {
		// Supplies fill-width, wrap-height params when the view has none. It then measures with an
		// unspecified height unless a fixed positive height is set, so the measured height is the
		// content's natural height.
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
	
	public void setAdapter(BaseAdapter adapter) {
		super.setAdapter(adapter);
	}
}
