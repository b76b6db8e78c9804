/*
 * A pull-to-refresh list page. createView wires the title bar and the refresh layout. loadData
 * then creates the RecyclerView adapter once, using the "style" argument, runs any RefreshListener
 * that a parent set, and marks the page loaded. Pull-to-refresh and scrollToTop both trigger
 * listAdapter.onRetry after a one-second delay, and onPause and onHidden stop the spinner and the
 * adapter's playback and loading. getRecyclerView exposes the list so a parent can follow its
 * scrolling.
 */
package com.eldevel.yuntooapk.activity.fragment.mainfragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.adapter.BaseRecyclerViewAdapter;
import com.eldevel.yuntooapk.activity.adapter.ChoiceRecommentListAdapter;
import com.eldevel.yuntooapk.base.BaseFragment;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.view.D_LinearLayoutManager;
import com.eldevel.yuntooapk.view.SearchPopView;
import com.eldevel.yuntooapk.view.pullrefreshlayout.RefreshLayout2;

public class CommandFragment extends BaseFragment
{

    private RecyclerView recyclerView;
    private RefreshLayout2 refreshLayout;
    private View rootView;
    private ChoiceRecommentListAdapter listAdapter;
    private View titleLayout;
    private AppBarLayout appBarLayout;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_command, null);
        titleLayout = rootView.findViewById(R.id.titleLayout);
        // The empty listener consumes taps on the title bar.
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        ImageView backButton = (ImageView) rootView.findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SearchPopView.showSearchPopView();
            }
        });

        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.appBarLayout);
        initRefresh();

        return rootView;
    }

    @Override
    protected void loadData(Bundle savedInstanceState)
    {
        // The adapter and list are built only on the first call. Later calls reuse them and only
        // run the listener again.
        if (recyclerView == null)
        {
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recommend_list_rl);

            String style = getArguments().getString("style");
            // A missing or empty "style" argument falls back to "1". The refresh layout is passed
            // in, so initRefresh must already have run, which createView ensures.
            listAdapter = new ChoiceRecommentListAdapter(TextUtils.isEmpty(style) ? "1" : style, refreshLayout);
            recyclerView.setLayoutManager(new D_LinearLayoutManager(UiUtils.getContext()));
            try {
                if (listAdapter instanceof BaseRecyclerViewAdapter) {
                    listAdapter.setRecyclerView(recyclerView);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            recyclerView.setAdapter(listAdapter);
        }
        // A parent sets this listener when the page was not loaded yet. Running it after the list
        // exists lets the parent attach its scroll listener, and setting loaded afterwards lets
        // the parent call it directly next time.
        if (listener != null)
        {
            listener.onRefresh();
        }
        loaded = true;

    }

    private void initRefresh()
    {
        if (refreshLayout == null)
        {
            refreshLayout = (RefreshLayout2) rootView.findViewById(R.id.refreshLayout);

            /**
             * 触发事件
             */
            refreshLayout.setOnRefreshListener(new RefreshLayout2.OnRefreshListener()
            {
                @Override
                public void onRefresh()
                {
                    if (listAdapter != null)
                    {
                        // The reload starts 1000 ms after the pull.
                        UiUtils.postDelayed2(new Runnable() {
                            @Override
                            public void run() {
                                listAdapter.onRetry();
                            }
                        }, 1000);
                    }
                    // After 5500 ms the spinner is stopped if it is still running, so it cannot
                    // spin indefinitely.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (refreshLayout.isRefreshing()){
                                refreshLayout.setRefreshing(false);
                            }
                        }
                    }, 5500);
                }
            });
        }
    }

    @Override
    public RecyclerView getRecyclerView()
    {
        return recyclerView;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        try
        {
            // Leaving the screen stops the spinner and the adapter's playback and loading.
            if (refreshLayout != null)
            {
                refreshLayout.setRefreshing(false);
            }
            if (listAdapter != null)
            {
                listAdapter.stopPlaybackAndLoading();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHidden()
    {
        super.onHidden();
        try
        {
            if (refreshLayout != null)
            {
                refreshLayout.setRefreshing(false);
            }
            if (listAdapter != null)
            {
                listAdapter.stopPlaybackAndLoading();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 刷新操作
     */

    public void scrollToTop()
    {
        ChoiceRecommentListAdapter adapter = listAdapter;
        try
        {
            if (adapter != null)
            {
                RecyclerView recyclerView = adapter.getRecyclerView();
                // A refresh happens only when a header exists and the first visible item is 0 or 1
                // with its top at 0. For example, at position 1 with top 0 the spinner shows and
                // onRetry runs after 1000 ms, while at position 5 the list jumps to position 0.
                // The app bar is expanded in both cases.
                View header = adapter.getHeadView();
                int pos = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                View itemView = recyclerView.getLayoutManager().findViewByPosition(pos);
                if (header != null && (pos == 0 || pos == 1) && itemView.getTop() == 0)
                {
                    if (CommandFragment.this.listAdapter != null)
                    {
                        refreshLayout.setRefreshing(true);
                    }
                    UiUtils.postDelayed2(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            CommandFragment.this.listAdapter.onRetry();
                        }
                    }, 1000);

                } else
                {
                    recyclerView.scrollToPosition(0);
                }
                if (appBarLayout != null)
                {
                    appBarLayout.setExpanded(true);
                }
            }
        } catch (Exception e)
        {
        }
    }

}
