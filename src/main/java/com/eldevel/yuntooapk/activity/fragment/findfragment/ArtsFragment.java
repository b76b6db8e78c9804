/*
 * Shows the discover page's list of all art museums. createView inflates the layout and keeps its
 * root, and loadData then looks up the list and the pull-to-refresh widget inside that root, so
 * createView has to run first. The adapter is built once and does the loading. A pull calls its
 * onRetry, and the spinner stops when the adapter reports through its DismissListener or after a
 * 5.5 second fallback. onResume logs an analytics event each time the page returns to the
 * foreground.
 */
package com.eldevel.yuntooapk.activity.fragment.findfragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.adapter.FindArtsPagerListAdapter;
import com.eldevel.yuntooapk.base.BaseFragment;
import com.eldevel.yuntooapk.base.DismissListener;
import com.eldevel.yuntooapk.view.RecyclerViewUtils;

/**
 * 全部美术馆的Fragment
 */
public class ArtsFragment extends BaseFragment {

    private RecyclerView     recyclerView;
    private View             rootView;
    private FindArtsPagerListAdapter adapter;
    private SwipeRefreshLayout    refreshLayout;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_find_arts, null);
        return rootView;
    }

    @Override
    protected void loadData(Bundle savedInstanceState) {
        // 1.初始化列表控件
        if (recyclerView == null) {
            recyclerView = (RecyclerView) rootView.findViewById(R.id.find_arts_list_rl);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                }
            });
        }

        // Created only once per fragment instance, so later loadData calls keep the same adapter
        // and the rows it has loaded.
        if (adapter == null) {
            adapter = new FindArtsPagerListAdapter();
            adapter.setListener(new DismissListener() {
                @Override
                public void onDismiss() {
                    // refreshLayout is read when the callback fires, not when it is created;
                    // initRefresh assigns it just after this, so the callback works as long as the
                    // adapter dismisses after loadData returns.
                    refreshLayout.setRefreshing(false);
                }
            });
            RecyclerViewUtils.initRecyclerView(recyclerView, adapter);
        }

        // Runs on every loadData, looking the widget up again and replacing its refresh listener.
        initRefresh();
    }

    private void initRefresh() {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.findArtsSwipeRefresh);
        //设置进度条颜色
        refreshLayout.setColorSchemeResources(R.color.colorSun);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 重新获取数据
                if (adapter != null) {
                    adapter.onRetry();
                }
                // Fallback that stops a spinner still showing after 5500 ms; the Handler posts to
                // the looper of the thread calling onRefresh.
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
        MobclickAgent.onEvent(getActivity(), "AllMuseumShowed");
    }
}
