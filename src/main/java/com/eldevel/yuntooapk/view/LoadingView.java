/*
 * A plain View that uses the loading_anim drawable as its background and starts its frame
 * animation as soon as any of the three constructors runs.
 */
package com.eldevel.yuntooapk.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.utils.UiUtils;

public class LoadingView extends View {
    private Context context;

    public LoadingView(Context context) {
        super(context);
        initView(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        setBackground(UiUtils.getDrawable2(R.drawable.loading_anim));
        // The cast needs loading_anim to resolve to an AnimationDrawable, or construction throws
        // ClassCastException. Starting the animation here means callers never have to start it
        // themselves.
        AnimationDrawable drawable = (AnimationDrawable) getBackground();
        drawable.start();
    }
}
