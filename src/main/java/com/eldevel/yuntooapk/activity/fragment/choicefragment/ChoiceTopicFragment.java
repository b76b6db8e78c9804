/*
 * Shows a pull-to-refresh list of topics backed by a TopicListAdapter. createView inflates the
 * layout and wires the refresh listener, and loadData builds the list and adapter once and reuses
 * them afterwards. Event-bus delivery runs from lazyLoad until onHidden. While it runs, a
 * ContinueEvent stops the spinner and a CommentCountEvent passes a position to the adapter's
 * smoothScrollToNext. Pausing and hiding only stop the spinner and never call the adapter.
 */
package com.eldevel.yuntooapk.activity.fragment.choicefragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.event.CommentCountEvent;
import com.eldevel.yuntooapk.event.ContinueEvent;
import com.eldevel.yuntooapk.activity.adapter.TopicListAdapter;
import com.eldevel.yuntooapk.base.BaseFragment;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.view.RecyclerViewUtils;
import com.eldevel.yuntooapk.view.pullrefreshlayout.RefreshLayout2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressWarnings("deprecation")
public class ChoiceTopicFragment extends BaseFragment{
    private View rootView;
    private TopicListAdapter listAdapter;
    private RecyclerView recyclerView;
    private RefreshLayout2 refreshLayout;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setupRefresh needs rootView in place because it finds the refresh layout inside it.
        rootView = inflater.inflate(R.layout.fragment_choice_hot, null);
        setupRefresh();
        return rootView;
    }

    @Override
    protected void loadData(Bundle savedInstanceState) {
        // The view lookup and adapter creation happen only on the first load. Later loads reuse
        // the adapter and only fire the listener and set loaded.
        if (recyclerView == null) {
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recommend_list_rl);
            // The adapter is given the refresh layout, which setupRefresh has already looked up.
            listAdapter = new TopicListAdapter(refreshLayout);
            RecyclerViewUtils.initRecyclerView(recyclerView, listAdapter);
        }
        if (listener != null) {
            listener.onRefresh();
        }
        loaded = true;
    }

    private void setupRefresh() {
        if (refreshLayout == null) {
            refreshLayout = (RefreshLayout2) rootView.findViewById(R.id.refreshLayout);
            // Each pull schedules an adapter retry after 1000 ms and a forced spinner stop after
            // 5500 ms, so the spinner ends even if the retry never turns it off.
            refreshLayout.setOnRefreshListener(new RefreshLayout2.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // listAdapter stays null until loadData runs, so an early pull only schedules
                    // the spinner timeout.
                    if (listAdapter != null) {
                        UiUtils.postDelayed2(new Runnable() {
                            @Override
                            public void run() {
                                listAdapter.onRetry();
                            }
                        }, 1000);
                    }

                    /**
                     * 延迟暂停刷新
                     */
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
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the spinner is stopped here; the adapter is not called.
        try {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onHidden() {
        super.onHidden();
        try {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Ends the event delivery begun in lazyLoad.
        EventBus.getDefault().unregister(this);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ContinueEvent event) {
        synchronized (ChoiceTopicFragment.class) {

            // refreshLayout stays null until createView has run, and the catch keeps that failure
            // inside this handler.
            try {
                refreshLayout.setRefreshing(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommentCountEvent event) {
        int currentPosition = event.getPosition();
        Logger.debug("当前接收标签");
        // The adapter decides where to scroll from the event's position.
        listAdapter.smoothScrollToNext(currentPosition);

    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        // Paired with the unregister in onHidden.
        EventBus.getDefault().register(this);
    }
}
