/*
 * Hosts the recommend list with pull-to-refresh, and stops the adapter's playback and loading
 * whenever the page is paused, hidden or sent a ContinueEvent. It listens in two ways. A user-info
 * broadcast receiver, registered from onCreate to onDestroy, updates the push alias and reloads
 * the list. EventBus subscriptions are registered in lazyLoad and dropped in onHidden. createView
 * must run before loadData, because the adapter is built with the refresh layout.
 */
package com.eldevel.yuntooapk.activity.fragment.choicefragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.event.ContinueEvent;
import com.eldevel.yuntooapk.activity.adapter.ChoiceRecommentListAdapter;
import com.eldevel.yuntooapk.base.BaseFragment;
import com.eldevel.yuntooapk.event.CommentCountEvent;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.view.RecyclerViewUtils;
import com.eldevel.yuntooapk.view.pullrefreshlayout.RefreshLayout2;

import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChoiceRecommendFragment extends BaseFragment {

    public static boolean isLoaded = false;

    private View rootView;
    public ChoiceRecommentListAdapter adapter;
    private RecyclerView recyclerView;
    public RefreshLayout2 refreshLayout;

    private BroadcastReceiver userInfoReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter userInfoFilter = new IntentFilter();
        // Only broadcasts with the USER_INFO_STATE action reach the receiver.
        userInfoFilter.addAction("USER_INFO_STATE");

        if (userInfoReceiver == null) {
            userInfoReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        // A logged-in user's USER_ID becomes the push alias; otherwise the alias
                        // is set to an empty string, and both result callbacks ignore the outcome.
                        if (AppUtils.isLoggedIn()) {
                            JPushInterface.setAlias(UiUtils.getContext(), AppUtils.getCurrentUser().USER_ID, new TagAliasCallback() {
                                @Override
                                public void gotResult(int i, String s, Set<String> set) {

                                }
                            });
                        } else {
                            JPushInterface.setAlias(UiUtils.getContext(), "", new TagAliasCallback() {
                                @Override
                                public void gotResult(int i, String s, Set<String> set) {

                                }
                            });
                        }

                        // After the alias update the list is reloaded; nothing happens if loadData
                        // has not created the adapter yet.
                        if (adapter != null) {
                            adapter.onRetry();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
        }
        // Registered on the activity, so onDestroy unregisters it through the same activity.
        getActivity().registerReceiver(userInfoReceiver, userInfoFilter);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_choice_recommend, null);
        initRefreshLayout();

        return rootView;
    }

    @Override
    protected void loadData(Bundle savedInstanceState) {
        // Builds the list only on the first call; repeated loadData calls just fire
        // listener.onRefresh.
        initRecyclerView();
        if (listener != null)
            listener.onRefresh();
        loaded = true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initRecyclerView() {
        if (recyclerView == null) {
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recommend_list_rl);

            // The adapter receives the refresh layout itself, so initRefreshLayout, called from
            // createView, must have run first.
            adapter = new ChoiceRecommentListAdapter("1", refreshLayout);
            RecyclerViewUtils.initRecyclerView(recyclerView, adapter);
        }
    }

    public void initRefreshLayout() {
        // Guarded so the refresh listener is attached only once per fragment instance.
        if (refreshLayout == null) {
            refreshLayout = (RefreshLayout2) rootView.findViewById(R.id.recommend_refreshLayout);
            refreshLayout.setOnRefreshListener(new RefreshLayout2.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (adapter != null) {

                        // The retry starts one second after the pull, and the 5.5-second timer
                        // below stops the spinner if the adapter has not.
                        UiUtils.postDelayed2(new Runnable() {
                            @Override
                            public void run() {
                                adapter.onRetry();

                            }
                        }, 1000);
                    }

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
    public void onPause() {
        super.onPause();

        try {

            // The try block also covers a pause that comes before loadData has created the
            // adapter.
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            adapter.stopPlaybackAndLoading();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Balances the registration made in onCreate.
        if (userInfoReceiver != null) {
            getActivity().unregisterReceiver(userInfoReceiver);
        }
    }

    @Override
    protected void onHidden() {
        super.onHidden();
        try {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            adapter.stopPlaybackAndLoading();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Pairs with the registration in lazyLoad, so ContinueEvent and CommentCountEvent are
        // handled only between the two calls.
        EventBus.getDefault().unregister(this);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ContinueEvent event) {
        synchronized (ChoiceSampleFragment.class) {
            try {
                // A ContinueEvent ends refreshing and stops playback and loading as onHidden does,
                // but leaves the subscription in place.
                refreshLayout.setRefreshing(false);
                adapter.stopPlaybackAndLoading();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommentCountEvent event) {
        int position = event.getPosition();
        Logger.debug("当前接收标签");
        // Needs the adapter built in loadData; the event's position is passed to
        // smoothScrollToNext unchanged.
        adapter.smoothScrollToNext(position);

    }
}
