/*
 * Shows the user's subscribed tags in a two-column grid in which the first and last items span the
 * full width. Until a finished LoadingEvent arrives, a full-screen loading view sits on top of the
 * content frame. onEvent removes that view and sets loadingFinished, which stops initTagsList from
 * adding it again.
 */
package com.eldevel.yuntooapk.activity;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.event.LoadingEvent;
import com.eldevel.yuntooapk.activity.adapter.SubscribeTagsPagerListAdapter;
import com.eldevel.yuntooapk.base.BaseActivity;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.UiUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MySubscribeTagsActivity extends BaseActivity{
    private RecyclerView tagsList;
    private SubscribeTagsPagerListAdapter tagsAdapter;
    private FrameLayout contentFrame;
    private View loadingView;
    /**
     * When this is already true as initTagsList runs, no loading view is added.
     */
    public boolean loadingFinished = false;
    @Override
    protected void initData() {
    }

    @Override
    protected View createContentView() {
        return UiUtils.inflateView(R.layout.activity_subscribetags);
    }

    @Override
    protected void initView() {
        initTitleBar();
        initTagsList();
    }
    /**
     * Inflates a new loading view on each call and keeps only the latest in loadingView, which
     * onEvent later removes. contentFrame must already be set, which initTagsList does first.
     */
    public void showLoadingView(){
        loadingView = UiUtils.inflateView(R.layout.loading_fullview);
        loadingView.setVisibility(View.VISIBLE);
        Logger.debug("当前进入了加载动画方法中");
        try{
            contentFrame.removeView(loadingView);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        contentFrame.addView(loadingView);
    }
    private void initTagsList() {
        // Must come before showLoadingView, which adds its view to this frame.
        contentFrame = (FrameLayout) findViewById(R.id.frame);
        if(loadingFinished==false){
            showLoadingView();
        }
        // Builds the list only once; later calls keep the existing layout manager and adapter.
        if (tagsList == null) {
            tagsList = (RecyclerView) findViewById(R.id.tagsList);
            tagsList.invalidateItemDecorations();
            GridLayoutManager layoutManager = new GridLayoutManager(this,2, GridLayoutManager.VERTICAL,false);
            //头部和尾部各占满一整行
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Example: with 10 items, positions 0 and 9 take both columns, and positions 1
                    // to 8 fill four rows of two. While the adapter is null, only position 0 spans
                    // both columns.
                    if (position != 0 && (tagsAdapter == null || position != tagsAdapter.getItemCount() - 1)) {
                        return 1;
                    } else {
                        return 2;
                    }
                }
            });
            tagsList.setLayoutManager(layoutManager);
            if (tagsAdapter == null) {
                tagsAdapter = new SubscribeTagsPagerListAdapter();
            }
            tagsList.setAdapter(this.tagsAdapter);
            // Gives the adapter the RecyclerView it is shown in.
            tagsAdapter.setRecyclerView(tagsList);
        }
    }

    private void initTitleBar(){
        this.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnimation();
            }
        });
        this.findViewById(R.id.rightButton).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.titleName)).setText("我的标签");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered from the first resume until destroy, so a LoadingEvent posted while paused
        // is still received here.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Ends the subscription that onResume began.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    @Subscribe(threadMode= ThreadMode.MAIN)
    public void onEvent(LoadingEvent event){
        // Events that are not finished are ignored, so the loading view stays in place.
        if(event.isFinished()){
            Logger.debug("进入移除动画方法");
            // Removes the latest loading view; loadingFinished then stops initTagsList from
            // showing another.
            contentFrame.removeView(loadingView);
            loadingFinished = true;
        }
    }
}
