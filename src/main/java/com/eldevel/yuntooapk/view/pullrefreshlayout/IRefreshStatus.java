package com.eldevel.yuntooapk.view.pullrefreshlayout;

/**
 * The indicator shown above the content of RefreshLayout2/3, told how the pull goes.
 */
public interface IRefreshStatus {

	/** The layout is back at rest. */
	void reset();

	/** Refreshing has started. */
	void refreshing();

	/** The pull is shorter than the refresh height. */
	void pullToRefresh();

	/** The pull has passed the refresh height; releasing now refreshes. */
	void releaseToRefresh();

	/** fraction = pulled distance / refresh height. */
	void pullProgress(float fraction, float maxDragHeight);
}
