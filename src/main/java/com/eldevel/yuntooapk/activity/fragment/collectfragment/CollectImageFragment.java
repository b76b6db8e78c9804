/*
 * Shows the user's collected images in a two-column staggered grid, covered by a full-screen
 * loading overlay until loading ends. loadData finds the frame and adds the overlay unless a
 * finished LoadingEvent has already removed it. It registers a receiver for
 * "IMAGE_DE_COLLECT_STATE" broadcasts that tell the adapter which images to drop, and it builds
 * the list once. Scrolling the list slides the activity's indicator header in and out. The
 * event-bus registration made in onResume and the broadcast receiver are both released in
 * onDestroy.
 */
package com.eldevel.yuntooapk.activity.fragment.collectfragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.event.HotDataEvent;
import com.eldevel.yuntooapk.event.LoadingEvent;
import com.eldevel.yuntooapk.activity.MyCollectActivity_revise;
import com.eldevel.yuntooapk.activity.adapter.MyCollectImageListAdapter;
import com.eldevel.yuntooapk.base.BaseFragment;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.UiUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressWarnings("ALL")
public class CollectImageFragment extends BaseFragment{
    private View rootView;
    private RecyclerView recyclerView;
    private MyCollectImageListAdapter adapter;
    private BroadcastReceiver receiver;
    private StaggeredGridLayoutManager layoutManager;
    private View headerView;
    private FrameLayout frameLayout;
    private View loadingView;
    /**
     * Set once a finished LoadingEvent removes the overlay. loadData checks it so a reload does
     * not add the overlay again.
     */
    private boolean loadingRemoved = false;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_collect_image, null);
        return rootView;
    }

    public void showLoading() {
        // Each call inflates a new overlay and keeps it in loadingView, which the LoadingEvent
        // handler removes later.
        loadingView = UiUtils.inflateView(R.layout.loading_fullview);
        loadingView .setVisibility(View.VISIBLE);
        Logger.debug("当前进入了加载动画方法中");
        try {
            frameLayout.removeView(loadingView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        frameLayout.addView(loadingView);
    }


    @Override
    protected void loadData(Bundle savedInstanceState) {
        // frameLayout has to be looked up before showLoading, which adds the overlay to it.
        frameLayout = (FrameLayout) rootView.findViewById(R.id.frame);
        if (!loadingRemoved) {
            showLoading();
        }
        //接收取消收藏的图片id
        IntentFilter filter = new IntentFilter("IMAGE_DE_COLLECT_STATE");
        // The receiver object is built only once and reused when loadData runs again.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        // The extra carries the ids as one string that goes to
                        // removeCollectedItems unparsed. A missing or empty value, or an adapter
                        // that is not yet built or already cleared, skips the removal.
                        String ids = intent.getStringExtra("imageIdList");
                        if (adapter != null && !TextUtils.isEmpty(ids)) {
                            try {
                                adapter.removeCollectedItems(ids);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            };
        }
        getActivity().registerReceiver(receiver, filter);

        if (recyclerView == null) {
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
            recyclerView.setPadding(UiUtils.getDimensionOffset(R.dimen.base5dp), 0, UiUtils.getDimensionOffset(R.dimen.base5dp), 0);
            if (layoutManager == null) {
                // Two columns that scroll vertically. The manager is created only if none exists
                // yet.
                layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            }
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.invalidateItemDecorations();
            //随列表滑动移动顶部视图
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // The header is fetched from the host activity on the first scroll, and only
                    // when that activity is a MyCollectActivity_revise. Otherwise headerView stays
                    // null and scrolling leaves the header alone.
                    if (headerView == null && getActivity() instanceof MyCollectActivity_revise) {
                        MyCollectActivity_revise activity = (MyCollectActivity_revise) getActivity();
                        headerView = activity.getIndicatorLayout();
                    }

                    if (headerView != null) {
                        int headerHeight = headerView.getHeight();
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) headerView.getLayoutParams();
                        // The header's top margin follows the scroll, clamped to [-headerHeight,
                        // 0]. With height 120 and margin -50, dy 100 gives -150, clamped to -120
                        // (fully hidden). dy -80 gives 30, clamped to 0 (fully shown).
                        int layoutY = params.topMargin - dy;
                        if (layoutY > 0) {
                            layoutY = 0;
                        }
                        if (layoutY < -headerHeight) {
                            layoutY = -headerHeight;
                        }
                        params.topMargin = layoutY;
                        headerView.setLayoutParams(params);
                    }
                }
            });

        }
        // The adapter is created once and given the RecyclerView it is attached to.
        if (adapter == null) {
            adapter = new MyCollectImageListAdapter();
            recyclerView.setAdapter(adapter);
            adapter.setRecyclerView(recyclerView);
        }
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }
    @Override
    public void onDestroy() {
        try {
            // Clearing the adapter means any broadcast handled after this finds null and is
            // skipped.
            adapter = null;
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Registered from the first resume until destroy, so a LoadingEvent posted while paused
        // is still received here.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HotDataEvent event) {
        // The list scrolls one past the event's position, so position 3 scrolls to item 4.
        recyclerView .scrollToPosition(event.position + 1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoadingEvent event) {
        if(event.isFinished()){
            Logger.debug("进入移除动画方法");
            // With loadingRemoved set, later calls to loadData skip showLoading.
            frameLayout.removeView(loadingView);
            loadingRemoved = true;
        }

    }
}
