/*
 * A pull-to-refresh header view that shows a static frame while idle and plays a frame animation
 * while refreshing, switching its image's background as the status callbacks arrive.
 */
package com.eldevel.yuntooapk.view.pullrefreshlayout;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.eldevel.yuntooapk.R;

public class RefreshView extends FrameLayout implements IRefreshStatus {

	private Context context;
	private ImageView refreshImageView;

	public RefreshView(Context context) {
		this(context, null);
	}

	public RefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	private void initView() {

		View.inflate(context, R.layout.item_refreshview, this);
		refreshImageView = (ImageView) findViewById(R.id.refreshImage);
		refreshImageView.setBackgroundResource(R.drawable.yt_loading_1);

	}

	/**
	 * The drag fraction and height are ignored, so the image does not change while the user pulls.
	 */
	@Override
	public void pullProgress(float fraction, float maxDragHeight) {
	}

	@Override
	public void reset() {
		refreshImageView.clearAnimation();
		// Setting the static background replaces the running animation drawable, which stops the
		// animation that clearAnimation alone would not.
		refreshImageView.setBackgroundResource(R.drawable.yt_loading_1);
	}

	@Override
	public void refreshing() {
		refreshImageView.clearAnimation();
		refreshImageView.setBackgroundResource(R.drawable.loading_anim);
		// The cast only succeeds if loading_anim is an animation-list drawable; otherwise it
		// throws ClassCastException.
		AnimationDrawable animationDrawable = (AnimationDrawable) refreshImageView
				.getBackground();
		animationDrawable.start();
	}

	@Override
	public void pullToRefresh() {
		refreshImageView.clearAnimation();
	}

	@Override
	public void releaseToRefresh() {
		clearAnimation();
	}
}
