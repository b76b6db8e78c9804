/*
 * Shows one topic's detail list from the intent's title, id and cover extras, with a share button
 * and a loading overlay. initData reads the extras, builds the share URL and clears the cached
 * detail image info. initView sets up the title bar, which puts the overlay up, then attaches
 * TopicDetailListAdapter for the topic id. The overlay comes off when a finished LoadingEvent
 * arrives over EventBus. EventBus is registered on the first resume and released in onDestroy.
 */
package com.eldevel.yuntooapk.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.event.LoadingEvent;
import com.eldevel.yuntooapk.activity.adapter.TopicDetailListAdapter;
import com.eldevel.yuntooapk.base.BaseActivity;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.view.RecyclerViewUtils;
import com.eldevel.yuntooapk.view.SharePopView;
import com.eldevel.yuntooapk.view.pullrefreshlayout.RefreshLayout3;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TopicActivity extends BaseActivity {
    private RefreshLayout3 refreshLayout;

    private ImageView backButton;
    private TextView titleView;
    private ImageView shareButton;
    /**
     * Passed twice to the share popup; the on-screen title is cleared instead.
     */
    private String topicTitle;
    private String shareUrl;
    private View loadingView;
    private TopicDetailListAdapter adapter;
    private FrameLayout detailContainer;
    private String topicId;
    private String coverUrl;

    @Override
    protected void initData() {
        Intent intent = getIntent();

        try {
            topicTitle = intent.getStringExtra("title");
            topicId = intent.getStringExtra("id");
            coverUrl = intent.getStringExtra("cover");
            // The topic id becomes the whole query string. With no id extra the string ends in
            // "null", so shareUrl is never empty once this line runs.
            shareUrl = "http://www.share.example/#/topicDetail?" + topicId;
        } catch (Exception e) {
            e.printStackTrace();
        }

        SharedPreferences sp = AppUtils.getPrefs();
        // Resets CACHE_DETAIL_IMAGEINFO to an empty string so no earlier cached value carries into
        // this screen.
        sp.edit().putString("CACHE_DETAIL_IMAGEINFO", "").apply();
    }

    @Override
    protected View createContentView() {
        return View.inflate(this, R.layout.activity_topic, null);
    }

    @Override
    protected void initView() {
        setupTitleBar();

        refreshLayout = (RefreshLayout3) findViewById(R.id.topicContentView);
        // The list is looked up inside the refresh layout, so topic_recycler must be one of its
        // descendants.
        RecyclerView listView = (RecyclerView) refreshLayout.findViewById(R.id.topic_recycler);

        adapter = new TopicDetailListAdapter(topicId);
        RecyclerViewUtils.initRecyclerView(listView, adapter);

        setupRefresh();
    }

    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(new RefreshLayout3.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh only dismisses the spinner at once; nothing is reloaded here.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void setupTitleBar() {
        // Looked up first because showLoading at the end of this method adds the overlay to it.
        detailContainer = (FrameLayout) findViewById(R.id.detail_frame_layout);
        backButton = (ImageView) findViewById(R.id.backButton);
        titleView = (TextView) findViewById(R.id.titleName);
        shareButton = (ImageView) findViewById(R.id.rightButton);

        titleView.setText("");

        shareButton.setImageResource(R.drawable.selector_detail_icon_share);

        bindClick(backButton);
        bindClick(shareButton);

        showLoading();
    }

    private void bindClick(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves both buttons and branches on the view id.
                switch (v.getId()) {
                    case R.id.backButton:
                        finishWithAnimation();
                        break;
                    case R.id.rightButton:
                        if (!TextUtils.isEmpty(shareUrl)) {
                            SharePopView.showSharePopw(topicTitle, shareUrl, topicTitle, coverUrl);
                        }
                        break;
                }
            }
        });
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
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void showLoading() {
        loadingView = UiUtils.inflateView(R.layout.loading_fullview);
        loadingView.setVisibility(View.VISIBLE);

        // 显示加载动画
        try {
            // A failure here is logged, and the add still runs.
            detailContainer.removeView(loadingView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        detailContainer.addView(loadingView);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoadingEvent event) {
        if (event.isFinished()) {
            // Removes only the overlay that the latest showLoading stored.
            detailContainer.removeView(loadingView);
        }
    }
}
