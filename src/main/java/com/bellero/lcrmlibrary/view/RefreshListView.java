/*
 * ListView whose footer works as pull-up-to-load-more. onScroll records how far the list is
 * scrolled, and onTouchEvent starts tracking a drag once the end is on screen, growing the
 * footer's bottom padding with the drag and stepping from DONE through PULL_To_REFRESH to
 * RELEASE_To_REFRESH. Lifting the finger in RELEASE_To_REFRESH switches to REFRESHING and calls
 * the listener. Drags are ignored until the owner calls onRefreshComplete.
 */
package com.bellero.lcrmlibrary.view;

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

import com.bellero.lcrm.tool.BelleRoLog;
import com.bellero.lcrmlibrary.R;

public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
	// refresh state
	private static final int RELEASE_To_REFRESH = 0;// 松开刷新
	private static final int PULL_To_REFRESH = 1;// 下拉刷新
	private static final int REFRESHING = 2;// 正在刷新中
	private static final int DONE = 3;// 刷新结束
	private static final int LOADING = 4;

	// scale rate of PULL_TO_REFRESH
	private static final int RATIO = 3;

	private LayoutInflater inflater;

	private LinearLayout bottomView;

	private ProgressBar progressBar;

	private TextView tipsTextview;

	/**
	 * Y of the touch when drag tracking began; meaningful only while isRecored is true.
	 */
	private int startY;
	private int state;

	/**
	 * First visible position plus visible count; it equals getAdapter().getCount(), which includes
	 * the footer, when the footer is on screen. For example, 20 items plus the footer give 21, and
	 * positions 12 to 20 visible give 12 + 9 = 21.
	 */
	private int lastItemIndex;
	private int headContentWidth;
	private int headContentHeight;
	private boolean isBack;

	private OnRefreshListener refreshListener;

	private boolean isRefreshable;

	private static final String TAG = "listview";

	public RefreshListView(Context context) {
		super(context);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Measures the footer up front because headContentHeight serves as the pull threshold before
	 * any layout pass; the footer is added as non-selectable.
	 */
	private void init(Context context) {
		setCacheColorHint(context.getResources().getColor(
				android.R.color.transparent));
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

	@Override
	public void onScroll(AbsListView view, int firstVisiableItem,
			int visibleItemCount, int totalItemCount) {
		lastItemIndex = firstVisiableItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	private boolean isRecored;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isRefreshable) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				BelleRoLog.e("list Size:"+getAdapter().getCount());
				// Starts tracking only when the list is at its end and no drag is already being
				// tracked.
				if (lastItemIndex == getAdapter().getCount()
						&& !isRecored) {
					isRecored = true;
					startY = (int) event.getY();
					Log.v(TAG, "");
				}
				break;

			case MotionEvent.ACTION_UP:

				// On release, a pull short of the threshold collapses back to DONE and one past it
				// starts a refresh; the tracking flags reset either way.
				if (state != REFRESHING && state != LOADING) {
					if (state == PULL_To_REFRESH) {
						state = DONE;
						changeHeaderViewByState();
						Log.v(TAG, "");
					}

					if (state == RELEASE_To_REFRESH) {
						state = REFRESHING;
						changeHeaderViewByState();
						onRefresh();
						Log.v(TAG, "");
					}
				}

				isRecored = false;
				isBack = false;

				break;

			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();

				// Tracking can also start mid-gesture, when a drag that began higher up reaches
				// the end of the list.
				if (!isRecored
						&& lastItemIndex == getAdapter()
								.getCount()) {
					isRecored = true;
					startY = tempY;
				}

				if (state != REFRESHING && isRecored && state != LOADING) {
					Log.v(TAG, "status: "+state);
					// 保证在设置padding的过程中，当前的位置一直是在起跑线的
					if (state == RELEASE_To_REFRESH) {
						// Keeps the list pinned at its end while the footer padding changes.
						setSelection(getAdapter().getCount());
						// Drag distance is scaled down by RATIO with integer division: with
						// headContentHeight 60, a 150 px drag gives 50, which is under 60, so the
						// state goes back to PULL_To_REFRESH.
						if (((startY - tempY) / RATIO < headContentHeight)
								&& (startY - tempY) > 0) {
							state = PULL_To_REFRESH;
							changeHeaderViewByState();
							Log.v(TAG, "");
						}
						// 一下子推到顶了
						else if (startY - tempY <= 0) {
							state = DONE;
							changeHeaderViewByState();
							Log.v(TAG, "");
						}

					}

					// A 200 px drag gives 200 / 3 = 66, above 60, which moves to
					// RELEASE_To_REFRESH; dragging back to or below the start point ends at DONE.
					if (state == PULL_To_REFRESH) {
						Log.v(TAG, "");
						setSelection(getAdapter().getCount());
						// 刷新条完全出来之后
						if ((startY - tempY) / RATIO > headContentHeight) {
							state = RELEASE_To_REFRESH;
							isBack = true;
							changeHeaderViewByState();
							Log.v(TAG, "");
						}
						// 又被推回一点了
						else if (startY - tempY <= 0) {
							state = DONE;
							changeHeaderViewByState();
							Log.v(TAG, "");
						}
					}

					// Any upward drag from DONE begins a pull.
					if (state == DONE) {
						if (startY - tempY > 0) {
							state = PULL_To_REFRESH;
							changeHeaderViewByState();
						}
					}

					if (state == PULL_To_REFRESH) {
						// Footer padding is the content height plus the scaled drag, for example
						// 60 + 150 / 3 = 110.
						bottomView.setPadding(0, 0, 0, headContentHeight
								* 1 + (startY - tempY) / RATIO);
					}

					if (state == RELEASE_To_REFRESH) {
						bottomView.setPadding(0, 0, 0, headContentHeight
								* 1 + (startY - tempY) / RATIO);
					}
				}

				break;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * REFRESHING and DONE also reset the footer padding to zero, collapsing the stretched footer.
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
		// Setting a listener re-enables drag handling even after setRefreshable(false).
		isRefreshable = true;
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	/**
	 * False stops onTouchEvent from tracking drags and hides the tip text; true restores the
	 * load-more text.
	 */
	public void setRefreshable(boolean isMore) {
		this.isRefreshable = isMore;
		if (isMore) {
			tipsTextview.setText(getContext().getString(R.string.list_get_more));
			tipsTextview.setVisibility(View.VISIBLE);
		} else {
			tipsTextview.setText("");
			tipsTextview.setVisibility(View.GONE);
		}
	}

	public void onRefreshComplete() {
		// Must be called when loading finishes; until then the state stays REFRESHING and further
		// pulls are ignored.
		state = DONE;
		changeHeaderViewByState();
	}

	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	// 此处是“估计”headView的width以及height
	private void measureView(View child) {
		// Estimates the footer's size before layout: missing params default to match-parent width
		// and wrap-content height, and a non-positive height is measured unconstrained so the
		// footer reports its natural height.
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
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
		// Overload for BaseAdapter that forwards to ListView.setAdapter.
		super.setAdapter(adapter);
	}
}
