/*
 * Tracks a pull-down gesture in onTouchEvent and moves the hidden header by changing its top
 * padding. Releasing past the header's height shows the loading header and calls refreshingData.
 * Scrolling to rest at the last row, or tapping the footer, calls loadMoreData through
 * startLoadMore. loadMoreData is not called while a refresh or load-more is in progress, and both
 * flags stay set until the owner calls refreshingDataComplete or loadMoreDataComplete.
 */
package com.belterix.cloudclassroom.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belterix.cloudclassroom.R;

/**
 * A list with pull-to-refresh on a header and load-more on a footer (scrolling to the end or
 * tapping the footer). The owner does the loading through OnTaskDoingListener and reports the end
 * with refreshingDataComplete / loadMoreDataComplete / noMoreDataToBeLoaded.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnTaskDoingListener {
		void loadMoreData(RefreshListView view);

		void refreshingData(RefreshListView view);
	}

	private OnTaskDoingListener mListener;
	private View headerView, footerView;
	private ImageView ivHeaderIcon;
	private TextView tvHeaderState, tvFooterState;
	private int headerHeight;
	/**
	 * -1 means the gesture has not reached the top of the list, so no pull is measured.
	 */
	private int downY = -1;
	private boolean refreshing, loadingMore, readyToRefresh;
	private boolean existMoreData = true;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.layout_refresh_header, this, false);
		headerView = header.findViewById(R.id.pull_to_refresh_header_view);
		ivHeaderIcon = (ImageView) header.findViewById(R.id.pull_to_refresh_header_view_icon);
		tvHeaderState = (TextView) header.findViewById(R.id.pull_to_refresh_header_view_state);
		// Measuring with zero (UNSPECIFIED) specs gives the header's natural height before layout,
		// and a negative top padding of that size hides the header above the list.
		headerView.measure(0, 0);
		headerHeight = headerView.getMeasuredHeight();
		setHeaderPadding(-headerHeight);
		// The false argument makes the header unselectable, so taps on it are not list item
		// clicks.
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.layout_refresh_footer, this, false);
		footerView = footer.findViewById(R.id.pull_to_refresh_footer_view);
		tvFooterState = (TextView) footer.findViewById(R.id.pull_to_refresh_footer_state);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setOnTaskDoingListener(OnTaskDoingListener listener) {
		mListener = listener;
	}

	/** Shows the header in its loading state, as for a refresh started by code. */
	public void showHeaderView() {
		refreshing = true;
		setHeaderPadding(0);
		tvHeaderState.setText(R.string.loading);
	}

	public void startLoadingAnimation() {
		ivHeaderIcon.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.circle));
	}

	public void refreshingDataComplete() {
		refreshing = false;
		readyToRefresh = false;
		ivHeaderIcon.clearAnimation();
		setHeaderPadding(-headerHeight);
	}

	public void loadMoreDataComplete() {
		loadingMore = false;
		footerView.findViewById(R.id.pull_to_refresh_footer_loading).setVisibility(View.GONE);
		tvFooterState.setText(R.string.loadmore);
	}

	public void noMoreDataToBeLoaded() {
		loadMoreDataComplete();
		setExistMoreData(false);
	}

	public void setExistMoreData(boolean exist) {
		existMoreData = exist;
		footerView.setVisibility(exist ? View.VISIBLE : View.GONE);
	}

	private void setHeaderPadding(int top) {
		headerView.setPadding(headerView.getPaddingLeft(), top, headerView.getPaddingRight(), headerView.getPaddingBottom());
	}

	private void startLoadMore() {
		// Any one of these conditions makes the call a no-op, so repeated idle-at-end scroll
		// events call loadMoreData only once per load.
		if (!existMoreData || loadingMore || refreshing || mListener == null) {
			return;
		}
		loadingMore = true;
		footerView.findViewById(R.id.pull_to_refresh_footer_loading).setVisibility(View.VISIBLE);
		tvFooterState.setText(R.string.pull_to_refresh_state_loading_more);
		mListener.loadMoreData(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull is tracked only when the first row is showing at touch down, otherwise -1
			// marks the gesture as not a pull.
			downY = getFirstVisiblePosition() == 0 ? (int) ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// A gesture that starts mid-list can become a pull once it brings the first row into
			// view, and the baseline is taken at that point.
			if (downY < 0 && getFirstVisiblePosition() == 0) {
				downY = (int) ev.getY();
			}
			// Finger travel is halved, so a 60 px header reaches ready-to-refresh only after 120
			// px of drag.
			int pull = ((int) ev.getY() - downY) / 2;
			if (downY >= 0 && !refreshing && pull > 0) {
				setHeaderPadding(pull - headerHeight);
				readyToRefresh = pull >= headerHeight;
				tvHeaderState.setText(readyToRefresh ? R.string.release_to_refresh : R.string.pull_to_refresh);
				// Consuming the move keeps the list from scrolling while the header is being
				// pulled.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			// During a refresh the header stays shown, otherwise a release short of the threshold
			// hides it again.
			if (!refreshing) {
				if (readyToRefresh && mListener != null) {
					showHeaderView();
					startLoadingAnimation();
					mListener.refreshingData(this);
				} else {
					setHeaderPadding(-headerHeight);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer rows, so this fires when scrolling stops with
		// the footer position visible.
		if (scrollState == SCROLL_STATE_IDLE && getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
