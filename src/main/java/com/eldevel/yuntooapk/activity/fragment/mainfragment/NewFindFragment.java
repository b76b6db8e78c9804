/*
 * Shows the discovery tab: a topic list with pull-to-refresh, a collapsible app bar and a date
 * label that opens ViewPaperActivity. Pull-to-refresh and scrollToTopAndRefresh both ask the topic
 * adapter to retry one second later, while the adapter's dismiss listener and a 5.5-second timer
 * each stop the spinner. The adapter and refresh listener are created once per instance behind
 * null checks, so repeated loadData calls reuse them.
 */
package com.eldevel.yuntooapk.activity.fragment.mainfragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.ViewPaperActivity;
import com.eldevel.yuntooapk.activity.adapter.TopicListAdapter;
import com.eldevel.yuntooapk.base.BaseFragment;
import com.eldevel.yuntooapk.base.DismissListener;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.view.RecyclerViewUtils;
import com.eldevel.yuntooapk.view.pullrefreshlayout.RefreshLayout2;

/**发现fragment*/
public class NewFindFragment extends BaseFragment{
  private View rootView;
  private View titleLayout;
  private RecyclerView listView;

  private RefreshLayout2 refreshLayout;
  private AppBarLayout appBarLayout;
  private TopicListAdapter topicAdapter;

  @Override
  protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_newfind, null);
    titleLayout = rootView.findViewById(R.id.titleLayout);
    // An empty listener still makes the title bar clickable, so taps on it are consumed rather
    // than passed to views beneath.
    titleLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
      }
    });

    TextView viewPager = (TextView) rootView.findViewById(R.id.view_pager);
    viewPager.setText(AppUtils.getDayOfMonth());
    viewPager.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startActivity(new Intent(getActivity(), ViewPaperActivity.class));
      }
    });

    appBarLayout = (AppBarLayout) rootView.findViewById(R.id.appBarLayout);
    return rootView;
  }

  @Override
  protected void loadData(Bundle savedInstanceState) {

    //发现模块
    listView = (RecyclerView) rootView.findViewById(R.id.newfind_list_rl);
    if (topicAdapter == null) {
      // The adapter receives the same refresh layout that refreshLayout is assigned below.
      topicAdapter = new TopicListAdapter((RefreshLayout2) rootView.findViewById(R.id.newFindRefreshView));
      //结束时停止刷新
      topicAdapter.setLoadListener(new DismissListener() {
        @Override
        public void onDismiss() {
          // Reads refreshLayout when dismissed, not when registered, so it relies on the
          // assignment a few lines down having run.
          refreshLayout.setRefreshing(false);
        }
      });
      RecyclerViewUtils.initRecyclerView(listView, topicAdapter);
    }
    if (refreshLayout == null) {
      //下拉刷新
      refreshLayout = (RefreshLayout2) rootView.findViewById(R.id.newFindRefreshView);
      refreshLayout.setOnRefreshListener(new RefreshLayout2.OnRefreshListener() {
        @Override
        public void onRefresh() {
          if (topicAdapter != null) {
            // The retry waits 1000 ms after the pull.
            UiUtils.postDelayed2(new Runnable() {
              @Override
              public void run() {
                topicAdapter.onRetry();
              }

            }, 1000);
          }
          // Fallback: if the adapter never dismisses, the spinner is stopped 5500 ms after the
          // pull.
          UiUtils.postDelayed2(new Runnable() {
            @Override
            public void run() {
              if (null != refreshLayout && refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
              }
            }
          }, 5500);
        }
      });
    }
  }

  //已在顶部时刷新, 否则滚动到顶部
  public void scrollToTopAndRefresh() {
    TopicListAdapter adapter = topicAdapter;
    try {
      if (adapter != null) {
        RecyclerView recyclerView = topicAdapter.getRecyclerView();
        View headView = topicAdapter.getHeadView();
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Position 0 or 1 with that view's top at 0 counts as already at the top; position 1 at
        // top 0 triggers a refresh, while position 1 at top -20 scrolls to 0.
        int position = layoutManager.findFirstVisibleItemPosition();
        View lastView = recyclerView.getLayoutManager().findViewByPosition(position);
        if (headView != null && (position == 0 || position == 1) && lastView.getTop() == 0) {
          //头布局显示和滚动到了顶部
          if (null != refreshLayout) {
            refreshLayout.setRefreshing(true);
          }
          UiUtils.postDelayed2(new Runnable() {
            @Override
            public void run() {
              topicAdapter.onRetry();
            }
          }, 1000);
        } else {
          recyclerView.scrollToPosition(0);
        }
        //展现头布局
        if (appBarLayout != null) {
          // Runs in both branches, so a collapsed app bar reappears whether the list refreshed or
          // scrolled.
          appBarLayout.setExpanded(true);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }
}
