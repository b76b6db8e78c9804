/*
 * Shows the user's published items in a two-column staggered grid, with an item count in the title
 * bar taken from the intent. A full-screen loading view is placed over the frame until a
 * LoadingEvent reports that loading has finished. Each ItemRemovedEvent lowers the displayed count
 * by one. Both events arrive through EventBus on the main thread; the activity registers on its
 * first resume and unregisters on destroy.
 */
package com.eldevel.yuntooapk.activity;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.event.ItemRemovedEvent;
import com.eldevel.yuntooapk.event.LoadingEvent;
import com.eldevel.yuntooapk.activity.adapter.MyPublishListAdapter;
import com.eldevel.yuntooapk.base.BaseActivity;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.UiUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PublishActivity extends BaseActivity {
    private RecyclerView publishList;
    private String itemCount;
    private TextView titleCount;
    private MyPublishListAdapter adapter;
    private FrameLayout frameLayout;
    private View loadingView;
    private StaggeredGridLayoutManager layoutManager;
    /**
     * Set once a finished LoadingEvent removes the overlay, so initView does not show the overlay
     * again afterwards.
     */
    public boolean loadingRemoved = false;

    @Override
    protected void initData() {
        itemCount = this.getIntent().getStringExtra("itemCount");
    }

    @Override
    protected View createContentView() {
        return UiUtils.inflateView(R.layout.activity_publish);
    }


    /**
     * 新加载的时候添加加载动画
     */
    public void showLoading() {
        // A fresh overlay view is inflated on each call, and loadingView always points at the
        // latest one.
        loadingView = UiUtils.inflateView(R.layout.loading_fullview);
        loadingView.setVisibility(View.VISIBLE);
        Logger.debug("当前进入了加载动画方法中");
        // 若重复加载，进行移除操作
        try {
            frameLayout.removeView(loadingView);
        }catch (Exception e){
            e.printStackTrace();
        }
        frameLayout.addView(loadingView);
    }

    @Override
    protected void initView() {
        initTitleBar();
        publishList = (RecyclerView) findViewById(R.id.publishList);
        adapter = new MyPublishListAdapter();
        // Must be assigned before showLoading, which adds the overlay to this frame.
        frameLayout = (FrameLayout) findViewById(R.id.frame);
        //判断如果还没加载完成显示加载框
        if (!loadingRemoved){
            showLoading();
        }

        publishList.setPadding(UiUtils.getDimensionOffset(R.dimen.base5dp), 0, UiUtils.getDimensionOffset(R.dimen.base5dp), 0);
        // Created only once and reused if initView runs again.
        if (layoutManager == null){
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        }
        publishList.setLayoutManager(layoutManager);
        publishList.invalidateItemDecorations();
        publishList.setAdapter(adapter);
        // The adapter also receives the list itself.
        adapter.setRecyclerView(publishList);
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

        findViewById(R.id.rightButton).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.titleName)).setText(getString(R.string.my_publish));

        titleCount = (TextView) findViewById(R.id.titleCount);
        // The count is shown only when the extra is present and is not "0".
        if (!TextUtils.isEmpty(itemCount) && !itemCount.equals("0")) {
            titleCount.setText(itemCount);
            setCountVisibility(View.VISIBLE);
        } else {
            setCountVisibility(View.GONE);
        }
    }

    /**
     * The brackets are always hidden, and only the count view follows the given visibility.
     */
    private void setCountVisibility(int visibility) {
        findViewById(R.id.leftBracket).setVisibility(View.GONE);
        findViewById(R.id.titleCount).setVisibility(visibility);
        findViewById(R.id.rightBracket).setVisibility(View.GONE);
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoadingEvent event) {
        // Events that are not finished leave the overlay in place.
        if (event.isFinished()) {
            Logger.debug("进入移除动画方法");
            frameLayout.removeView(loadingView);
            loadingRemoved = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ItemRemovedEvent event) {
        int count = 0;
        try {
            // itemCount is expected in a bracketed form: "(5)" loses its first and last
            // characters, parses to 5 and is stored back as "(4)"; a null or unbracketed value
            // throws, so count stays 0 and the title is left unchanged.
            count = Integer.parseInt(itemCount.substring(1, itemCount.length() - 1));
            itemCount = "(" + (count - 1) + ")";
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With count 5 from the example above, the title becomes "(4)"; with count 1 it becomes
        // "(0)".
        if (count >= 1) {
            count = count - 1;
            if (titleCount != null && count > 0) {
                titleCount.setText("(" + count + ")");
            } else if (count <= 0) {
                titleCount.setText("(0)");
            }
        }
    }
}
