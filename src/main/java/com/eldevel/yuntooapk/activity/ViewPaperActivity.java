/*
 * Shows a RecyclerView list inside a pull-to-refresh layout below a collapsible app bar. The list
 * adapter is created once and, through a DismissListener, turns off the refresh spinner when its
 * load finishes. A pull refresh reloads the adapter after one second and turns the spinner off
 * after 5.5 seconds if it is still spinning. Tapping the title scrolls the list to the top, or
 * refreshes it when the list is already at the top.
 */
package com.eldevel.yuntooapk.activity;

import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.adapter.ViewPaperListAdapter;
import com.eldevel.yuntooapk.base.BaseActivity;
import com.eldevel.yuntooapk.base.DismissListener;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.view.D_LinearLayoutManager;
import com.eldevel.yuntooapk.view.pullrefreshlayout.RefreshLayout2;

/**
 *  RecyclerView 和下拉刷新
 */
public class ViewPaperActivity extends BaseActivity {

    private ViewPaperListAdapter listAdapter;
    private RecyclerView recyclerView;
    private RefreshLayout2 refreshLayout;
    private TextView titleView;
    private View rootView;
    private AppBarLayout appBarLayout;

    @Override
    protected View createContentView() {
        // Inflated with this activity as context and kept in rootView.
        rootView = View.inflate(this, R.layout.activity_view_paper, null);
        return rootView;
    }

    @Override
    protected void initData() {

    }


    @Override
    protected void initView() {
        // Only the back button is routed through setClickListener.
        setClickListener(findViewById(R.id.backButton));
        refreshLayout = (RefreshLayout2) findViewById(R.id.view_pager_rl);

        recyclerView = (RecyclerView)findViewById(R.id.view_pager_rv);
        titleView=(TextView)findViewById(R.id.titleName);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTopOrRefresh();
            }
        });
        appBarLayout=(AppBarLayout)findViewById(R.id.appBarLayout);
        // scrollToTopOrRefresh casts this manager to LinearLayoutManager; any exception there is
        // caught.
        recyclerView.setLayoutManager(new D_LinearLayoutManager(this));
        recyclerView.invalidateItemDecorations();
        // The guard ensures the adapter and its listener are attached only once for this activity
        // instance.
        if (null == listAdapter) {
            listAdapter = new ViewPaperListAdapter(this);
            listAdapter.setLoadListener(new DismissListener() {
                @Override
                public void onDismiss() {
                    // Called when the adapter's load ends, so the spinner stops as soon as the
                    // data is in.
                    refreshLayout.setRefreshing(false);
                }
            });
            recyclerView.setAdapter(listAdapter);
            // The adapter keeps the RecyclerView so scrollToTopOrRefresh can get it back through
            // getRecyclerView.
            listAdapter.setRecyclerView(recyclerView);
        }
        setupRefresh();

    }

    private void setupRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new RefreshLayout2.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (listAdapter != null) {
                        // The reload starts one second after the pull.
                        UiUtils.postDelayed2(new Runnable() {
                            @Override
                            public void run() {
                                listAdapter.onRetry();
                            }
                        }, 1000);
                    }
                    //超时后停止刷新动画
                    UiUtils.postDelayed2(new Runnable() {
                        @Override
                        public void run() {
                            if (refreshLayout != null && refreshLayout.isRefreshing()) {
                                refreshLayout.setRefreshing(false);
                            }
                        }
                    }, 5500);
                }
            });
        }
    }

    /**按钮单击事件*/
    public void setClickListener(View view){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only backButton is handled; a click on any other view does nothing.
                switch (v.getId()){
                    case R.id.backButton:
                        finishWithAnimation();
                        break;
                }
            }
        });
    }
    /**点击标题：不在顶部时置顶，已在顶部时刷新*/
    public void scrollToTopOrRefresh(){
        ViewPaperListAdapter adapter  =listAdapter;
        try {
            if(adapter!=null){
                RecyclerView recyclerView=listAdapter.getRecyclerView();
                View headView            =listAdapter.getHeadView();
                // Index of the first item at least partly on screen.
                int     p                    =((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                View  v                  =recyclerView.getLayoutManager().findViewByPosition(p);
                // The list counts as at the top only when a header exists, the first visible
                // position is 0 or 1, and that item's top edge is at 0.
                if(headView!=null && (p == 0 || p == 1)&& v.getTop() == 0){
                    //置顶 并刷新
                    if(refreshLayout !=null){
                        // Shows the spinner by code, since this refresh does not come from a pull.
                        refreshLayout.setRefreshing(true);
                    }
                    UiUtils.postDelayed2(new Runnable() {
                        @Override
                        public void run() {
                            listAdapter.onRetry();
                        }
                    },1000);
                }else{
                    // Any other position jumps straight to the first item without a refresh.
                    recyclerView.scrollToPosition(0);
                }
                if(appBarLayout!=null){
                    // The app bar is expanded in both cases, so the title area is fully shown.
                    appBarLayout.setExpanded(true);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
