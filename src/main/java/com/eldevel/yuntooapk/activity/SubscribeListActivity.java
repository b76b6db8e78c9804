/*
 * Lists the authors the current account subscribes to, and keeps the list and the title count in
 * step with unsubscribe broadcasts. initData registers a receiver for "ACCOUNT_SUBSCRIBE_STATE"
 * and reads the bracketed count text from the launching intent. initView builds the title bar from
 * that text, shows a full-screen loading overlay and attaches MySubscribeListAdapter. A finished
 * LoadingEvent from EventBus removes the overlay. onDestroy unregisters both the receiver and
 * EventBus.
 */
package com.eldevel.yuntooapk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.event.LoadingEvent;
import com.eldevel.yuntooapk.activity.adapter.MySubscribeListAdapter;
import com.eldevel.yuntooapk.base.BaseActivity;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.view.RecyclerViewUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SubscribeListActivity extends BaseActivity {
    private RecyclerView subscribeListView;
    private MySubscribeListAdapter adapter;
    private TextView titleCountView;
    /**
     * The receiver expects the bracketed form, such as "(5)", because it strips the first and last
     * characters before parsing.
     */
    private String itemCountText;
    private BroadcastReceiver subscribeReceiver;
    private FrameLayout loadingContainer;
    private View loadingView;
    /**
     * Set once the loading overlay has been removed, so initView doesn't show it again.
     */
    private boolean loadingRemoved = false;

    @Override
    protected void initData() {
        // 注册账户被关注的广播接收者
        IntentFilter filter = new IntentFilter("ACCOUNT_SUBSCRIBE_STATE");
        // Created only once per activity instance.
        if (subscribeReceiver == null) {
            subscribeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, final Intent intent) {
                    if (intent != null) {
                        // A missing extra counts as subscribed, so only an explicit false triggers
                        // the updates below.
                        boolean isSubscribed = intent.getBooleanExtra("isSubscribe", true);
                        String userId = intent.getStringExtra("userId");

                        // 当前登录用户取消关注作者时
                        if (isSubscribed == false) {
                            int count = 0;

                            try {
                                // Worked example: "(5)" gives "5", count 5 and a stored text of
                                // "(4)". If the text is null or is not bracketed digits, the
                                // exception leaves count at 0 and the text unchanged.
                                String subText = itemCountText.substring(1, itemCountText.length() - 1);
                                count = Integer.parseInt(subText);
                                itemCountText = "(" + (count - 1) + ")";
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // 更新标题中的订阅数量
                            if (count >= 1) {
                                count--;
                                if (titleCountView != null && count > 0) {
                                    titleCountView.setText("(" + count + ")");
                                } else if (count <= 0) {
                                    setTitleCountVisibility(View.GONE);
                                }
                            }

                            // 更新订阅作者列表界面数据
                            if (adapter != null && !TextUtils.isEmpty(userId)) {
                                try {
                                    adapter.removeUser(userId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            };
        }

        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(subscribeReceiver, filter);
        Intent intent = getIntent();
        // initTitleBar relies on this value being set before it runs.
        itemCountText = intent.getStringExtra("itemCount");
    }

    @Override
    protected View createContentView() {
        return UiUtils.inflateView(R.layout.activity_subscribe_arts);
    }

    public void showLoading() {
        loadingView = UiUtils.inflateView(R.layout.loading_fullview);
        loadingView.setVisibility(View.VISIBLE);
        Logger.debug("当前进入了加载动画方法中");

        // 显示加载动画
        try {
            // Any failure here is only logged, and the add below still runs.
            loadingContainer.removeView(loadingView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadingContainer.addView(loadingView);
    }

    @Override
    protected void initView() {
        initTitleBar();
        loadingContainer = (FrameLayout) findViewById(R.id.frame);
        // 如果没有接收到移除动画的消息，则显示，否则不会再显示加载动画
        if (!loadingRemoved) {
            showLoading();
        }
        subscribeListView = (RecyclerView) findViewById(R.id.subscribeList);

        adapter = new MySubscribeListAdapter();
        RecyclerViewUtils.initRecyclerView(subscribeListView, adapter);
    }

    private void initTitleBar() {
        ImageView backButton = (ImageView) findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnimation();
            }
        });
        backButton.setImageResource(R.drawable.icon_back);

        View shareButton = findViewById(R.id.rightButton);
        shareButton.setVisibility(View.GONE);

        TextView title = (TextView) findViewById(R.id.titleName);
        title.setText(getString(R.string.my_subscribeUser));

        titleCountView = (TextView) findViewById(R.id.titleCount);
        // Empty text or "0" hides the count; any other text is shown as it arrives, parentheses
        // included.
        if (!TextUtils.isEmpty(itemCountText) && !itemCountText.equals("0")) {
            titleCountView.setText(itemCountText);
            setTitleCountVisibility(View.VISIBLE);
        } else {
            setTitleCountVisibility(View.GONE);
        }
    }

    private void setTitleCountVisibility(int visibility) {
        View leftBracket = findViewById(R.id.leftBracket);
        View titleCount = findViewById(R.id.titleCount);
        View rightBracket = findViewById(R.id.rightBracket);

        // Both bracket views are always hidden, since the count text carries its own parentheses;
        // only the count view follows the given visibility.
        leftBracket.setVisibility(View.GONE);
        titleCount.setVisibility(visibility);
        rightBracket.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the EventBus registration made in onResume and the receiver registered in
        // initData.
        EventBus.getDefault().unregister(this);
        unregisterReceiver(subscribeReceiver);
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoadingEvent event) {
        if (event.isFinished()) {
            Logger.debug("进入移除动画方法");
            // Removes the current overlay and records that, so a later initView doesn't add
            // another.
            loadingContainer.removeView(loadingView);
            loadingRemoved = true;
        }
    }
}
