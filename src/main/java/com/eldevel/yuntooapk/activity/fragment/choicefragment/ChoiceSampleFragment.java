/*
 * Shows a pull-to-refresh list whose adapter is set up from the "style" argument the factory
 * supplies. createView inflates the layout and wires the refresh listener, and loadData builds the
 * list and adapter once and reuses them on later loads. Event-bus delivery runs from lazyLoad
 * until onHidden. While it runs, a ContinueEvent stops the spinner and the adapter's playback, and
 * a CommentCountEvent hands a position to the adapter's smoothScrollToNext. Pausing or hiding also
 * stops the spinner and playback.
 */
package com.eldevel.yuntooapk.activity.fragment.choicefragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.event.CommentCountEvent;
import com.eldevel.yuntooapk.event.ContinueEvent;
import com.eldevel.yuntooapk.activity.adapter.ChoiceRecommentListAdapter;
import com.eldevel.yuntooapk.base.BaseFragment;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.view.RecyclerViewUtils;
import com.eldevel.yuntooapk.view.pullrefreshlayout.RefreshLayout2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressWarnings("deprecation")
public class ChoiceSampleFragment extends BaseFragment{
    private View rootView;
    private ChoiceRecommentListAdapter listAdapter;
    private RecyclerView recyclerView;
    private RefreshLayout2 refreshLayout;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setupRefresh has to run after inflation because it looks up the refresh layout inside
        // rootView. loadData later passes that layout to the adapter.
        rootView = inflater.inflate(R.layout.fragment_choice_hot, null);
        setupRefresh();
        return rootView;
    }
    @Override
    protected void loadData(Bundle savedInstanceState) {
        // The null check limits the view lookup and adapter creation to the first load. Later
        // loads keep the same adapter and only fire the listener and set loaded.
        if (recyclerView == null) {
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recommend_list_rl);
            String style = getArguments().getString("style");
            // A missing or empty style argument falls back to "1".
            String data = TextUtils.isEmpty(style) ? "1" : style;
            listAdapter = new ChoiceRecommentListAdapter(data, refreshLayout);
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
            // Each pull starts two timers. The adapter retries its load after 1000 ms, and after
            // 5500 ms the spinner is turned off if it is still showing, so it cannot keep spinning
            // when the load never finishes it.
            refreshLayout.setOnRefreshListener(new RefreshLayout2.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // listAdapter stays null until loadData runs, so a pull before that only
                    // schedules the spinner timeout.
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
        // Leaving the screen stops the spinner and calls stopPlaybackAndLoading on the adapter. Any exception
        // is printed and swallowed so the pause still completes.
        try {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            if (listAdapter != null) {
                listAdapter.stopPlaybackAndLoading();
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
            if (listAdapter != null) {
                listAdapter.stopPlaybackAndLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Ends the event delivery that lazyLoad started. The next lazyLoad registers again.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ContinueEvent event) {
        synchronized (ChoiceSampleFragment.class) {

            // Both fields stay null until createView and loadData have run. The catch keeps an
            // exception from these calls inside the handler.
            try {
                refreshLayout.setRefreshing(false);
                listAdapter.stopPlaybackAndLoading();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommentCountEvent event) {
        int currentPosition = event.getPosition();
        Logger.debug("当前接收标签");
        // Only the event's position is used, and the adapter decides where to scroll from it.
        listAdapter.smoothScrollToNext(currentPosition);

    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        // Paired with the unregister in onHidden, so this fragment gets events only between a lazy
        // load and the next hide.
        EventBus.getDefault().register(this);
    }
}
