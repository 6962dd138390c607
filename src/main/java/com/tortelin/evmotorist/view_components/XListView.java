/*
 * Adds a header and a footer row at construction and drives them from touch and scroll events.
 * Touch moves resize the header while the list is at its top, and the release decides between
 * starting a refresh and collapsing the header. Scroll state changes start loading when the
 * footer, the last list position, is visible once scrolling stops. refreshing and loading keep
 * either action from starting twice until the owner calls the matching stop method.
 */
package com.tortelin.evmotorist.view_components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortelin.evmotorist.R;

/**
 * A ListView with a pull-to-refresh header and a "load more" footer. Pulling the header down
 * past its full height and letting go calls onRefresh(); scrolling the footer into view, or
 * tapping it, calls onLoadMore(). Each is shown only while enabled, and stays busy until
 * stopRefresh() / stopLoadMore().
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Optional; with no listener set, refresh and load more still enter their busy state.
	 */
	private IXListViewListener listener;

	private View headerContent;
	private View headerProgress;
	private TextView headerHint;
	private TextView headerTime;
	/**
	 * Pull distance that triggers a refresh, and the header height while refreshing: 60 dp in
	 * pixels, e.g. 120 px at density 2.0.
	 */
	private int refreshHeight;
	/**
	 * -1 marks that there is no previous touch point, so the first MOVE after a release counts as
	 * zero travel.
	 */
	private float lastY = -1;
	private boolean pullRefreshEnable = true;
	private boolean refreshing;

	private View footerContent;
	private View footerProgress;
	private TextView footerHint;
	private boolean pullLoadEnable;
	private boolean loading;
	/**
	 * Kept so that onScroll changes the footer hint only while the list is moving.
	 */
	private int scrollState = SCROLL_STATE_IDLE;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
		LayoutInflater inflater = LayoutInflater.from(context);

		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerProgress = header.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// Header and footer are added as non-selectable rows; they still count in getCount and in
		// positions.
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		// The footer starts hidden, and load more stays off until setPullLoadEnable(true).
		setPullLoadEnable(false);

		// The list listens to its own scrolling; a later setOnScrollListener call would replace
		// this and stop the footer logic.
		super.setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	/**
	 * Turning it off also hides a header that is being pulled.
	 */
	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		// Also ends any load in progress and puts the footer back to its idle hint.
		loading = false;
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		setFooterState(R.string.xlistview_footer_hint_normal, false);
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			headerProgress.setVisibility(View.GONE);
			headerHint.setText(R.string.xlistview_header_hint_normal);
			// Collapses the header fully, whatever height it had.
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (loading) {
			loading = false;
			setFooterState(R.string.xlistview_footer_hint_normal, false);
		}
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
		// Negative heights, e.g. from an upward drag, are clamped to 0.
		lp.height = Math.max(height, 0);
		headerContent.setLayoutParams(lp);
	}

	private void setFooterState(int hint, boolean busy) {
		footerHint.setText(hint);
		// A busy footer shows the progress bar in place of the hint; an idle one does the reverse.
		footerHint.setVisibility(busy ? View.GONE : View.VISIBLE);
		footerProgress.setVisibility(busy ? View.VISIBLE : View.GONE);
	}

	private void startLoadMore() {
		// A tap or scroll while load more is disabled or already running does nothing.
		if (pullLoadEnable && !loading) {
			loading = true;
			setFooterState(R.string.xlistview_footer_hint_normal, true);
			if (listener != null) {
				listener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaY = lastY == -1 ? 0 : ev.getRawY() - lastY;
				lastY = ev.getRawY();
				int height = headerContent.getLayoutParams().height;
				// The header grows only when the list is at its top and the drag goes down, or
				// while the header is already open. E.g. a 30 px drag down from 0 gives 15 px; an
				// upward drag shrinks it.
				if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
						&& (height > 0 || deltaY > 0)) {
					// The header follows half the finger's travel.
					height += (int) (deltaY / 2);
					setHeaderHeight(height);
					// The hint switches to ready once the header is taller than refreshHeight.
					headerHint.setText(height > refreshHeight ? R.string.xlistview_header_hint_ready
							: R.string.xlistview_header_hint_normal);
				}
				break;
			// Every action other than DOWN and MOVE, such as UP or CANCEL, ends the drag.
			default:
				lastY = -1;
				if (pullRefreshEnable && !refreshing) {
					if (headerContent.getLayoutParams().height > refreshHeight) {
						refreshing = true;
						// The header snaps to refreshHeight and stays there, since MOVE is ignored
						// while refreshing, until stopRefresh.
						setHeaderHeight(refreshHeight);
						headerProgress.setVisibility(View.VISIBLE);
						headerHint.setText(R.string.xlistview_header_hint_loading);
						if (listener != null) {
							listener.onRefresh();
						}
					} else {
						// A pull too short to refresh springs back to 0.
						setHeaderHeight(0);
					}
				}
				break;
		}
		// The event always reaches ListView too, so scrolling and clicks keep working during a
		// pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		if (scrollState == SCROLL_STATE_IDLE) {
			// getCount includes the header and footer, so this holds when the footer row is the
			// last visible one; startLoadMore then checks whether loading is enabled and idle.
			if (getLastVisiblePosition() == getCount() - 1) {
				startLoadMore();
			} else if (!loading) {
				footerHint.setText(R.string.xlistview_footer_hint_normal);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// While the user scrolls the footer into view it tells that loading starts on release.
		if (pullLoadEnable && !loading && scrollState != SCROLL_STATE_IDLE
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			footerHint.setText(R.string.xlistview_footer_hint_ready);
		}
	}
}
