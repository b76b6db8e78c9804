/*
 * Shows the user's collected stories in a two-column staggered grid, covered by a full-screen
 * loading overlay until a finished LoadingEvent removes it. loadData adds the overlay if needed
 * and registers a receiver for "STORY_COLLECT_STATE" broadcasts that remove a story once it is no
 * longer collected. It also builds the list once and lets scrolling slide the activity's indicator
 * header in and out. Event-bus delivery runs from lazyLoad until onHidden, and CommentCountEvent
 * positions go to the adapter's smoothScrollToNext. The receiver is released in onDestroy.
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
import com.eldevel.yuntooapk.event.CommentCountEvent;
import com.eldevel.yuntooapk.event.LoadingEvent;
import com.eldevel.yuntooapk.activity.MyCollectActivity_revise;
import com.eldevel.yuntooapk.activity.adapter.MyCollectStoryListAdapter;
import com.eldevel.yuntooapk.base.BaseFragment;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.UiUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressWarnings("ALL")
public class CollectStoryFragment extends BaseFragment{
    private View rootView;
    private RecyclerView recyclerView;
    private MyCollectStoryListAdapter adapter;
    private BroadcastReceiver receiver;
    private View headerView;
    private FrameLayout frameLayout;
    private View loadingView;
    /**
     * Set when a finished LoadingEvent removes the overlay. loadData checks it so the overlay is
     * not shown again.
     */
    private boolean loadingRemoved = false;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_collect_story, null);
        return rootView;
    }
    /**
     * Created only when the list is first built, and kept across later loads.
     */
    private StaggeredGridLayoutManager layoutManager;

    public void showLoading() {
        // Each call inflates a new overlay and stores it in loadingView, which the LoadingEvent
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
        // The frame must be found before showLoading adds the overlay to it.
        frameLayout = (FrameLayout) rootView.findViewById(R.id.frame);
        if (!loadingRemoved) {
            showLoading();
        }
        //设置广播,带回取消收藏的id
        IntentFilter filter = new IntentFilter ("STORY_COLLECT_STATE");
        // The receiver object is built once and reused by later calls to loadData.
        if (receiver == null) {
            receiver = new BroadcastReceiver () {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        // isCollect defaults to true, so a broadcast without that extra removes
                        // nothing. Only an explicit false with a non-empty storyId removes the
                        // story.
                        boolean isCollect = intent.getBooleanExtra ("isCollect", true);
                        String storyId = intent.getStringExtra ("storyId");
                        if (!isCollect && adapter != null && !TextUtils.isEmpty (storyId)) {
                            try {
                                adapter.removeStory (storyId);
                            } catch (Exception e) {
                                e.printStackTrace ();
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
                // Two vertical columns. The manager is only created when none exists.
                layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            }
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.invalidateItemDecorations();
            //随列表滑动移动顶部视图
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // The header comes from the host activity on the first scroll, and only when
                    // that activity is a MyCollectActivity_revise. Otherwise scrolling leaves the
                    // header alone.
                    if (headerView == null && getActivity() instanceof MyCollectActivity_revise) {
                        MyCollectActivity_revise activity = (MyCollectActivity_revise) getActivity();
                        headerView = activity.getIndicatorLayout();
                    }

                    if (headerView != null) {
                        int headerHeight = headerView.getHeight();
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) headerView.getLayoutParams();
                        // The top margin tracks the scroll within [-headerHeight, 0]. With height
                        // 120 and margin -50, dy 100 gives -150, clamped to -120 (hidden). dy -80
                        // gives 30, clamped to 0 (shown).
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

        // The adapter is created once and given the RecyclerView it feeds.
        if (adapter == null) {
            adapter = new MyCollectStoryListAdapter();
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
        super.onDestroy();
        // With the adapter cleared, later broadcasts fail the null check in onReceive and are
        // skipped.
        adapter = null;
        try {
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHidden() {
        super.onHidden();
        // Ends the event delivery that lazyLoad starts. The next lazyLoad registers again.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        // Paired with the unregister in onHidden, so events arrive only between a lazy load and
        // the next hide.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommentCountEvent event) {
        int currentPosition = event.getPosition();
        Logger.debug("当前接收标签");

        // Only the position is used, and the adapter decides where to scroll from it.
        adapter.smoothScrollToNext(currentPosition);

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
