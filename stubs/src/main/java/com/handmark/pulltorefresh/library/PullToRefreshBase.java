/*
 * Stand-in for the Android-PullToRefresh library's PullToRefreshBase (not served by any registry):
 * a small working container written from its callers. It wraps one refreshable view and calls the
 * listener when the user drags down at its top or up at its end, once until onRefreshComplete().
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout implements View.OnTouchListener {

	/** Called on a pull down at the top and a pull up at the end of the refreshable view. */
	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final int PULL_DISTANCE = 40;

	private final T refreshableView;
	private OnRefreshListener2<T> refreshListener;
	private boolean refreshing;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		refreshableView = createRefreshableView(context, attrs);
		refreshableView.setOnTouchListener(this);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the view shows its first row at the top. */
	protected abstract boolean isReadyForPullDown();

	/** True when the view shows its last row at the bottom. */
	protected abstract boolean isReadyForPullUp();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		refreshListener = listener;
	}

	/** Ends the current refresh, so that the next pull calls the listener again. */
	public final void onRefreshComplete() {
		refreshing = false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				float distance = event.getY() - downY;
				if (!refreshing && refreshListener != null) {
					if (distance > PULL_DISTANCE && isReadyForPullDown()) {
						refreshing = true;
						refreshListener.onPullDownToRefresh(this);
					} else if (distance < -PULL_DISTANCE && isReadyForPullUp()) {
						refreshing = true;
						refreshListener.onPullUpToRefresh(this);
					}
				}
				break;
			default:
				break;
		}
		return false;
	}
}
