/*
 * Runs one keyword search across three result pages in a ViewPager: image results at position 0,
 * story results at 1 and account results at 2. Each page is the RecyclerView owned by a lazily
 * created result adapter. initData reads the keyword and the starting page from the intent and
 * closes an earlier search screen. initView wires the search box, the search/cancel button and the
 * tab strip, builds the pager, and then calls search with the intent keyword. Scrolling any page
 * slides the tab bar up by up to its own height, and resetLayout brings it back. EventBus events
 * scroll result lists and remove the full-screen loading view.
 */
package com.eldevel.yuntooapk.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.event.CommentCountEvent;
import com.eldevel.yuntooapk.event.HotDataEvent;
import com.eldevel.yuntooapk.event.LoadingEvent;
import com.eldevel.yuntooapk.activity.adapter.BaseRecyclerViewAdapter;
import com.eldevel.yuntooapk.activity.adapter.SearchAccountResultAdapter;
import com.eldevel.yuntooapk.activity.adapter.SearchImageResultAdapter;
import com.eldevel.yuntooapk.activity.adapter.SearchStoryResultAdapter;
import com.eldevel.yuntooapk.base.BaseActivity;
import com.eldevel.yuntooapk.base.Continuable;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.ViewUtils;
import com.eldevel.yuntooapk.view.viewpagertab.PagerSlidingTabStrip;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchActivity extends BaseActivity {

    private TextView searchButton;

    private EditText searchText;

    private ViewPager resultPager;

    private SearchPagerAdapter pagerAdapter;

    private String[] pagerTitles;

    private PagerSlidingTabStrip tabStrip;

    private BroadcastReceiver receiver;

    private SearchStoryResultAdapter storyAdapter;

    private SearchAccountResultAdapter accountAdapter;

    private SearchImageResultAdapter imageAdapter;

    private String keyword;

    /**
     * True while the button reads 搜索 (search) and false while it reads 取消 (cancel); onTextChanged
     * and search keep it in step with the label, but the click handler reads the label itself.
     */
    private boolean searchEnabled = false;

    /**
     * Page shown first; initData sets it from the "pagerIndex" extra, or to 1 (the story page)
     * when that extra does not parse.
     */
    private int pagerIndex = 0;

    private View tabContainer;

    private InputMethodManager inputManager;

    private FrameLayout container;

    /**
     * Set once a finished LoadingEvent has taken the loading view down, so a later initView hides
     * the container instead of showing the loading view again.
     */
    private boolean loadingRemoved = false;
    private View loadingView;

    @Override
    protected void initData() {
        //关闭之前创建的搜索页面
        try {
            // Walks the activity list from the end and finishes the first SearchActivity it meets;
            // the break means at most one earlier search screen is closed.
            List<Activity> activities = UiUtils.getActivityList();
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity each = activities.get(i);
                if (each instanceof SearchActivity) {
                    each.finish();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = getIntent();
        this.keyword = intent.getStringExtra("key");
        try {
            // Integer.parseInt(null) also throws NumberFormatException, so a missing extra lands
            // on page 1 the same way a non-numeric one does.
            pagerIndex = Integer.parseInt(intent.getStringExtra("pagerIndex"));
        } catch (NumberFormatException e) {
            pagerIndex = 1;
            e.printStackTrace();
        }
        this.pagerTitles = UiUtils.getStringArray2(R.array.searchPagerArray);
    }


    @Override
    protected View createContentView() {
        return UiUtils.inflateView(R.layout.activity_search);
    }

    /**
     * Inflates a new loading view on each call and keeps it in loadingView so the LoadingEvent
     * handler can remove that same instance later.
     */
    public void showLoading() {
        loadingView = UiUtils.inflateView(R.layout.loading_fullview);
        loadingView.setVisibility(View.VISIBLE);
        Logger.debug("当前进入了加载动画方法中");
        try {
            container.removeView(loadingView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        container.addView(loadingView);
    }

    @Override
    protected void initView() {
        container = (FrameLayout) findViewById(R.id.frame);
        container.setVisibility(View.VISIBLE);
        //定义模态的加载动画View
        if (!loadingRemoved) {
            showLoading();
        } else {
            // The loading view was already taken down by a LoadingEvent, so the overlay container
            // is hidden instead.
            container.setVisibility(View.GONE);
        }
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        searchButton = (TextView) findViewById(R.id.searchButton);
        searchText = (EditText) findViewById(R.id.searchText);
        searchText.setText("");
        resultPager = (ViewPager) findViewById(R.id.searchResultVP);
        // With three pages, a limit of two on each side keeps every page's RecyclerView attached
        // whichever tab is shown.
        resultPager.setOffscreenPageLimit(2);

        tabContainer = findViewById(R.id.searchViewPagerTab);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.newIndicator);
        tabStrip.setTextSize(UiUtils.getDimensionOffset(R.dimen.base16dp));
        tabStrip.setUnderlineHeight(0);
        tabStrip.setIndicatorHeight(0);
        tabStrip.setTextColor(getResources().getColorStateList(R.color.tab_vp_textcolor));

        tabStrip.setOnTabReselectedListener(new PagerSlidingTabStrip.OnTabReselectedListener() {
            @Override
            public void onTabReselected(int position) {
                if (pagerAdapter != null) {
                    try {
                        // instantiateItem serves as a lookup here because it returns the
                        // adapter-owned RecyclerView for the position, detaching it and re-adding
                        // it to the pager on the way; reselecting a tab then scrolls that list to
                        // its top.
                        RecyclerView item = (RecyclerView) pagerAdapter.instantiateItem(resultPager, position);
                        ((BaseRecyclerViewAdapter) item.getAdapter()).getRecyclerView().smoothScrollToPosition(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Switching pages shows the whole tab bar again and hides the keyboard.
                resetLayout();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit first switches the button to search; if the trimmed text is then empty
                // it switches back to cancel, so typing "  " leaves cancel showing.
                if (!searchEnabled) {
                    searchButton.setText("搜索");
                    searchEnabled = true;
                }
                String key = searchText.getText().toString().trim();
                if (TextUtils.isEmpty(key)) {
                    searchButton.setText("取消");
                    searchEnabled = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search, and empty input is ignored;
                // returning false leaves the event to the default editor handling as well.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String s = searchText.getText().toString().trim();
                    if (!TextUtils.isEmpty(s)) {
                        //搜索
                        search(s);
                    }
                }
                return false;
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label, not searchEnabled, decides between closing the screen and searching.
                if (searchButton.getText().toString().trim().equals("取消")) {
                    //点击取消
                    finishWithAnimation();
                } else {
                    String s = searchText.getText().toString().trim();
                    if (!TextUtils.isEmpty(s)) {
                        //搜索
                        search(s);
                    }
                }
            }
        });

        setupPager();
        try {
            resultPager.setCurrentItem(pagerIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the pager is set up so the adapters already exist; a null or empty keyword
        // does nothing.
        search(keyword);
    }

    public void resetLayout() {
        try {
            // A top margin of 0 shows the tab bar fully; any failure, such as layout params of
            // another type, is printed and ignored.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tabContainer.getLayoutParams();
            layoutParams.topMargin = 0;
            tabContainer.setLayoutParams(layoutParams);
            inputManager.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Creates the pager adapter only once, binds pager and tab strip, then instantiates every page
     * to attach a scroll listener that moves the tab bar with the list.
     */
    private void setupPager() {
        if (pagerAdapter == null) {
            pagerAdapter = new SearchPagerAdapter();
        }
        resultPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(resultPager);

        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            try {
                RecyclerView recyclerView = (RecyclerView) pagerAdapter.instantiateItem(resultPager, i);
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        if (tabContainer != null) {
                            try {
                                int height = tabContainer.getHeight();

                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tabContainer.getLayoutParams();
                                // Moves the bar opposite to the scroll and clamps the margin to
                                // [-height, 0]. For example, with height 120 and margin 0: dy 50
                                // gives -50, dy 100 more gives -150 clamped to -120, and dy -200
                                // gives 80 clamped to 0.
                                int targetY = layoutParams.topMargin - dy;
                                if (targetY > 0) {
                                    targetY = 0;
                                }
                                if (targetY < -height) {
                                    targetY = -height;
                                }
                                layoutParams.topMargin = targetY;
                                tabContainer.setLayoutParams(layoutParams);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void search(final String text) {
        // An empty or null keyword leaves everything unchanged.
        if (!TextUtils.isEmpty(text)) {
            // setText fires the text watcher, which flips the button to search; the next two lines
            // set it back to cancel so a results screen offers to close.
            searchText.setText(text);
            MobclickAgent.onEvent(this, "searchresult");
            searchButton.setText("取消");
            searchEnabled = false;
            // After 111 ms the keyboard is hidden and the tab bar is fully shown again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputManager.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                    try {
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tabContainer.getLayoutParams();
                        layoutParams.topMargin = 0;
                        tabContainer.setLayoutParams(layoutParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 111);
            //先关联图文数据
            SearchStoryResultAdapter storyAdapter1 = getStoryAdapter();
            // Story results receive the keyword immediately, image results after 100 ms and
            // account results after 200 ms, all posted to this thread's looper.
            storyAdapter1.setKeyword(text);

            //再请求图片数据
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getImageAdapter().setKeyword(text);
                }
            }, 100);

            //再请求账号数据
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getAccountAdapter().search(text);
                }
            }, 200);
            resetLayout();
        }
    }

    /**
     * Each getter creates its adapter on first use and keeps it, so the pager, search and the
     * event handlers all share one instance per result type.
     */
    private SearchStoryResultAdapter getStoryAdapter() {
        if (storyAdapter == null) {
            storyAdapter = new SearchStoryResultAdapter();
        }
        return storyAdapter;
    }

    private SearchAccountResultAdapter getAccountAdapter() {
        if (accountAdapter == null) {
            accountAdapter = new SearchAccountResultAdapter(this);
        }
        return accountAdapter;
    }

    private SearchImageResultAdapter getImageAdapter() {
        if (imageAdapter == null) {
            // The image adapter's continuation callback ignores its parameters and only resets the
            // tab bar and keyboard.
            imageAdapter = new SearchImageResultAdapter(new Continuable() {
                @Override
                public void continueRunnable(Map<String, String> parameters) {
                    resetLayout();
                }
            });
        }
        return imageAdapter;
    }

    private class SearchPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // The page count follows the title array; null titles give an empty pager.
            return pagerTitles == null ? 0 : pagerTitles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object returned by instantiateItem is the view itself.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pagerTitles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RecyclerView recyclerView = null;
            switch (position) {
                case 0:
                    // The same RecyclerView is reused on every call, and Android refuses to add a
                    // view that still has a parent, so it is detached before it is added to the
                    // pager.
                    recyclerView = getImageAdapter().getRecyclerView();
                    ViewUtils.removeFromParent(recyclerView);
                    container.addView(recyclerView);
                    break;
                case 1:
                    recyclerView = getStoryAdapter().getRecyclerView();
                    ViewUtils.removeFromParent(recyclerView);
                    container.addView(recyclerView);
                    break;
                case 2:
                    recyclerView = getAccountAdapter().getRecyclerView();
                    ViewUtils.removeFromParent(recyclerView);
                    container.addView(recyclerView);
                    break;
            }
            return recyclerView;
        }
    }

    /**
     * A receiver set here is unregistered in onDestroy.
     */
    public void setReceiver(BroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered from the first resume until destroy, so a LoadingEvent posted while paused
        // is still received here.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HotDataEvent event) {
        //滚动到事件对应的位置
        try {
            if (imageAdapter.getRecyclerView().getLayoutManager() instanceof StaggeredGridLayoutManager) {
                ((StaggeredGridLayoutManager) imageAdapter.getRecyclerView().getLayoutManager()).scrollToPositionWithOffset(event.position + 1, UiUtils.getDimensionOffset(R.dimen.base63dp));
            } else {
                imageAdapter.getRecyclerView().smoothScrollToPosition(event.position + 1);
            }
            resetLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommentCountEvent event) {
        int position = event.getPosition();
        Logger.debug("当前接收标签");
        // Passes the event position on to the story adapter, which decides how far to scroll.
        storyAdapter.smoothScrollToNext(position);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoadingEvent event) {
        // Only a finished event acts: it removes the view that showLoading added, hides the
        // overlay, and records this for initView.
        if (event.isFinished()) {
            Logger.debug("进入移除动画方法");
            container.removeView(loadingView);
            container.setVisibility(View.GONE);
            loadingRemoved = true;
        }
    }
}
