/*
 * Shows the discover page's hot list. It fades the inherited contentView out while the user
 * scrolls down and back in when the user scrolls up. loadData needs the root inflated by
 * createView; it finds the list and refresh widgets, builds the adapter once and wires
 * pull-to-refresh to the adapter's onRetry. The scroll listener keeps scrollOffset as the downward
 * distance since the last reset. The spinner stops when the adapter calls its DismissListener or
 * after a 5.5 second fallback, and onResume logs an analytics event.
 */
package com.eldevel.yuntooapk.activity.fragment.findfragment;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.adapter.FindHotPagerListAdapter;
import com.eldevel.yuntooapk.base.BaseFragment;
import com.eldevel.yuntooapk.base.DismissListener;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.view.RecyclerViewUtils;

/**
 * 热门的Fragment
 */
public class HotFragment extends BaseFragment {

    private RecyclerView   recyclerView;
    private View           rootView;
    private FindHotPagerListAdapter adapter;
    private SwipeRefreshLayout      refreshLayout;

    /**
     * Sum of downward dy since the last reset; an upward scroll or a crossed threshold sets it
     * back to 0.
     */
    private int scrollOffset;            // 滚动偏移量,默认0

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_find_hot, null);
        return rootView;
    }

    @Override
    protected void loadData(Bundle savedInstanceState) {
        // 1.初始化列表控件
        if (recyclerView == null) {
            recyclerView = (RecyclerView) rootView.findViewById(R.id.find_hot_list_rl);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                    if (contentView != null) {
                        if (dy > 0) {
                            // Example: if base50dp resolves to 150 and three events bring dy 60,
                            // the sum goes 60, 120, 180. Only the third passes 150, starts the
                            // fade and resets the count, so hiding needs that much downward scroll
                            // in a row.
                            scrollOffset += dy;
                            //当累计滚动距离大于base50dp的时候，淡出视图
                            if (scrollOffset > UiUtils.getDimensionOffset
                                    (R.dimen.base50dp)) {
                                // Skipped when already fully transparent, so repeated crossings
                                // start no new animators. Starting from the current alpha lets a
                                // half-finished fade-in turn around smoothly.
                                if (contentView.getAlpha() != 0) {
                                    //直接改变透明度，不改变实际大小
                                    ObjectAnimator.ofFloat(contentView, "alpha",
                                            contentView.getAlpha(), 0.0f)
                                            .setDuration(300).start();
                                }
                                scrollOffset = 0;
                            }
                        } else if (dy < 0) {
                            //向上滚动时，若处于隐藏状态则恢复显示
                            if (contentView.getAlpha() != 1) {
                                // Only a dy below 0 lands here, so the dy 0 that RecyclerView
                                // reports after a layout pass leaves the view as it is. An upward
                                // scroll shows the view again.
                                ObjectAnimator.ofFloat(contentView, "alpha",
                                        contentView.getAlpha(), 1.0f).
                                        setDuration(300).start();
                            }
                            scrollOffset = 0;
                        }

                    }
                }
            });
        }

        if (adapter == null) {
            adapter = new FindHotPagerListAdapter();
            adapter.setListener(new DismissListener() {
                @Override
                public void onDismiss() {
                    // refreshLayout is read when this fires; initRefresh, which runs right after
                    // the adapter is set up, assigns it.
                    refreshLayout.setRefreshing(false);
                }
            });
            RecyclerViewUtils.initRecyclerView(recyclerView, adapter);
        }

        initRefresh();
    }

    private void initRefresh() {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.findHotSwipeRefresh);
        //设置进度条颜色
        refreshLayout.setColorSchemeResources(R.color.colorSun);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 重新获取数据
                if (adapter != null) {
                    adapter.onRetry();
                }
                // Stops the spinner after 5500 ms if the adapter has not dismissed it yet; the
                // Handler posts to the looper of the thread calling onRefresh.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                }, 5500);
            }
        });
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onEvent(getActivity(), "findthemeshowed");
    }
}
