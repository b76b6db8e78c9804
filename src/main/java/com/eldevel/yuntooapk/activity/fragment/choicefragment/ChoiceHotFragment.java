/*
 * Shows a pull-to-refresh list of hot items. loadData creates the list adapter once and starts the
 * spinner, the adapter's dismiss callback stops it, and a pull asks the adapter to retry. New data
 * arrives as HotDataEvent posts, which are received only between onResume and onPause and applied
 * on the main thread.
 */
package com.eldevel.yuntooapk.activity.fragment.choicefragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.event.HotDataEvent;
import com.eldevel.yuntooapk.activity.adapter.ChoiceHotPagerListAdapter;
import com.eldevel.yuntooapk.base.BaseFragment;
import com.eldevel.yuntooapk.base.DismissListener;
import com.eldevel.yuntooapk.view.RecyclerViewUtils;
import com.eldevel.yuntooapk.view.pullrefreshlayout.RefreshLayout2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChoiceHotFragment extends BaseFragment {

    private View rootView;
    private RecyclerView recyclerView;
    private ChoiceHotPagerListAdapter listAdapter;
    private RefreshLayout2 refreshLayout;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // createView must run before loadData, which relies on the rootView and refreshLayout set
        // here.
        rootView = inflater.inflate(R.layout.fragment_choice_hot, null);
        initRefreshLayout();

        return rootView;
    }

    @Override
    protected void loadData(Bundle savedInstanceState) {

        // The null check makes setup happen once; later loadData calls only trigger
        // listener.onRefresh.
        if (recyclerView == null) {
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recommend_list_rl);

            refreshLayout.setRefreshing(true);
            // The adapter calls onDismiss when its loading finishes, which ends the spinner
            // started just above.
            listAdapter = new ChoiceHotPagerListAdapter(new DismissListener() {
                @Override
                public void onDismiss() {
                    refreshLayout.setRefreshing(false);
                }
            });
            RecyclerViewUtils.initRecyclerView(recyclerView, listAdapter);
        }
        if (listener != null)
            listener.onRefresh();
        loaded = true;
    }

    private void initRefreshLayout() {
        refreshLayout = (RefreshLayout2) rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new RefreshLayout2.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (listAdapter != null) {
                    listAdapter.onRetry();
                }
                // A fallback: if the adapter never dismisses, the spinner is stopped after 5.5
                // seconds.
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

        // Pairs with the unregistration in onPause, so events posted while the fragment is not
        // resumed are not received.
        EventBus.getDefault().register(this);
        MobclickAgent.onEvent(getActivity(), "findthemeshowed");
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HotDataEvent event){
        try {
            // Events that arrive before loadData has built the adapter are dropped.
            if (listAdapter != null) {
                listAdapter.updateData(event.data);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onHidden() {
        super.onHidden();
    }
}
