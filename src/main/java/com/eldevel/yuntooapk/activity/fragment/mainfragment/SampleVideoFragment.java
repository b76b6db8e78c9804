/*
 * Shows the video tab: a video list with pull-to-refresh, a search button that opens SearchPopView
 * and a collapsible app bar. The refresh layout is set up in createView because the adapter, built
 * later in loadData, is constructed with it. Refreshing asks the adapter to retry after one second
 * and stops the spinner after 5.5 seconds. Pausing or hiding stops the spinner and calls
 * stopPlaybackAndLoading on the adapter, and scrollToTopAndRefresh refreshes when the list already
 * sits at the top and otherwise scrolls there.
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
import com.eldevel.yuntooapk.activity.adapter.SampleVideoAdapter;
import com.eldevel.yuntooapk.base.BaseFragment;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.view.RecyclerViewUtils;
import com.eldevel.yuntooapk.view.SearchPopView;
import com.eldevel.yuntooapk.view.pullrefreshlayout.RefreshLayout2;

/**影视fragment*/
public class SampleVideoFragment extends BaseFragment {
  private View rootView;
  private SampleVideoAdapter videoAdapter;
  private RecyclerView recyclerView;
  private RefreshLayout2 refreshLayout;
  private View titleLayout; //标题栏
  private AppBarLayout appBarLayout; //应用标题栏

  @Override
  protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_video, null);
    titleLayout = rootView.findViewById(R.id.titleLayout);
    // The empty listener makes the title bar clickable so it consumes taps.
    titleLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
      }
    });
    ImageView searchButton = (ImageView) rootView.findViewById(R.id.backButton);
    searchButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SearchPopView.showSearchPopView();
      }
    });
    appBarLayout = (AppBarLayout) rootView.findViewById(R.id.appBarLayout);
    // The adapter is constructed with refreshLayout, so this call must come before adapter
    // creation or the adapter would receive null.
    initRefreshLayout();
    return rootView;
  }

  @Override
  protected void loadData(Bundle savedInstanceState) {
    // The adapter is built only on the first loadData; later calls go straight to the listener
    // step.
    if (recyclerView == null) {
      //列表
      recyclerView = (RecyclerView) rootView.findViewById(R.id.recommend_list_rl);
      // The style falls back to "1" when empty or missing; FragmentFactory passes "3" for this
      // tab. getArguments() itself must be non-null.
      String style = getArguments().getString("style");
      videoAdapter = new SampleVideoAdapter(TextUtils.isEmpty(style) ?
        "1" : style, refreshLayout);
      RecyclerViewUtils.initRecyclerView(recyclerView, videoAdapter);
    }
    // listener and loaded are inherited from BaseFragment; listener.onRefresh() runs on every
    // loadData when set, and loaded is then set true.
    if (listener != null) {
      listener.onRefresh();
    }
    loaded = true;
  }

  private void initRefreshLayout() {
    if (refreshLayout == null) {
      //下拉刷新
      refreshLayout = (RefreshLayout2) rootView.findViewById(R.id.refreshLayout);
      refreshLayout.setOnRefreshListener(new RefreshLayout2.OnRefreshListener() {
        @Override
        public void onRefresh() {
          if (videoAdapter != null) {
            UiUtils.postDelayed2(new Runnable() {
              @Override
              public void run() {
                videoAdapter.onRetry();
              }
            }, 1000);
          }
          // This timer uses a Handler bound to the calling thread's Looper and stops the spinner
          // 5500 ms after the pull.
          final Handler handler = new Handler();
          handler.postDelayed(new Runnable() {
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
  public void onPause() {
    super.onPause();
    // onPause and onHidden do the same work, so playback and loading stop both when the fragment
    // pauses and when the tab is hidden.
    try {
      if (refreshLayout != null) {
        refreshLayout.setRefreshing(false);
      }
      if (videoAdapter != null) {
        videoAdapter.stopPlaybackAndLoading();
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
      if (videoAdapter != null) {
        videoAdapter.stopPlaybackAndLoading();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  //已在顶部时刷新, 否则滚动到顶部
  public void scrollToTopAndRefresh() {
    SampleVideoAdapter adapter = videoAdapter;
    try {
      if (adapter != null) {
        RecyclerView recyclerView = videoAdapter.getRecyclerView();
        View headView = videoAdapter.getHeadView();
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();
        // Same top test as in NewFindFragment: first visible position 0 or 1 with its view's top
        // at 0; position 0 at top 0 refreshes, position 3 scrolls to 0.
        View lastView = recyclerView.getLayoutManager().findViewByPosition(position);
        if (headView != null && (position == 0 || position == 1) && lastView.getTop() == 0) {
          //头布局显示和滚动到了顶部
          if (videoAdapter != null) {
            refreshLayout.setRefreshing(true);
          }
          UiUtils.postDelayed2(new Runnable() {
            @Override
            public void run() {
              videoAdapter.onRetry();
            }
          }, 1000);
        } else {
          recyclerView.scrollToPosition(0);
        }
        //展现头布局
        if (appBarLayout != null) {
          appBarLayout.setExpanded(true);
        }
      }
    } catch (Exception e) {
    }

  }
}
