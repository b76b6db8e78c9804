/*
 * Shows one story at a time in a RecyclerView backed by DetailAdapter and lets the user step
 * through a comma-separated list of story ids passed in the Intent. initData reads the extras and
 * finds the opening story's position, initView builds the first adapter and the gesture handling,
 * and switchStory swaps in a fresh adapter for a neighbouring id after a one-second slide
 * animation. Pulling down moves to the previous story, while tapping an item or scrolling past the
 * bottom moves to the next. Bottom-bar actions either forward to the current adapter or post a
 * comment. EventBus events append more ids and remove the loading overlay.
 */
package com.eldevel.yuntooapk.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.event.LoadingEvent;
import com.eldevel.yuntooapk.event.StoryIdsEvent;
import com.eldevel.yuntooapk.activity.adapter.BaseRecyclerViewAdapter;
import com.eldevel.yuntooapk.activity.adapter.DetailAdapter;
import com.eldevel.yuntooapk.activity.login_regist.LoginActivity;
import com.eldevel.yuntooapk.base.BaseActivity;
import com.eldevel.yuntooapk.base.Continuable;
import com.eldevel.yuntooapk.bean.CommentListBean;
import com.eldevel.yuntooapk.bean.CreateCommentInfoBean;
import com.eldevel.yuntooapk.bean.DetailInfoBean;
import com.eldevel.yuntooapk.bean.parser.CommentListBeanParser;
import com.eldevel.yuntooapk.bean.parser.CreateCommentInfoBeanParser;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.StringCodec;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.request.ApiParams;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.view.D_LinearLayoutManager;
import com.eldevel.yuntooapk.view.RecyclerViewUtils;
import com.eldevel.yuntooapk.view.SharePopView;
import com.eldevel.yuntooapk.view.pullrefreshlayout.RefreshLayout2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DetailActivity_revise extends BaseActivity {
    /**
     * Static and public, so it keeps the value from the last Intent read by any instance of this
     * activity.
     */
    public static boolean isTopic = false;
    /**
     * Static, so it outlives the instance; switchStory writes the recommend-page index here on the
     * first switch only.
     */
    private static int savedPosition = -1;
    /**
     * Endpoint that sendComment posts new comments to.
     */
    private static final String commentApiUrl = AppConfig.BASE_URL + "api/comment/";
    private View commentInputBar, bottomBar;
    private D_LinearLayoutManager layoutManager;
    private RefreshLayout2 refreshLayout;
    private FrameLayout frameLayout;
    private AppBarLayout appBarLayout;
    private EditText commentEditText;
    private int screenWidth;
    private View loadingView;

    /**
     * Builds the list by assigning the storyIds field as a side effect, replacing any earlier
     * list. It returns null when given a null array, so a missing storyIdList leaves the field
     * null. Example: {"a","b"} gives a new list [a, b].
     */
    public List<String> toList(String[] array) {
        if (array != null) {
            storyIds = new ArrayList<>();
            for (int i = 0; i < array.length; i++) {
                storyIds.add(array[i]);
            }
            return storyIds;
        }
        return null;
    }

    private DetailInfoBean.DataEntity storyEntity;
    private String storyId, storyTitle, userNickname, storyIdList;

   /**
    * When true, the last-item messages and the end-of-list handling in switchStory differ from the
    * normal list case.
    */
   private boolean isStoryList = false;//是否是列表页传递过来的参数
   private boolean isRecommend = false;//是否是推荐页传递的参数
   private int currentIndex;//索引停留的页面
   private List<String> storyIds;//存储点选进入的故事ID数据（可能是列表页传递过来的自己组装的数据）
    private String[] storyIdArray;//存储点选进入的故事ID数组（可能是列表页传递过来的自己组装的数据）
    private String style;
    /**
     * "pre" and "next" are the only direction tokens that switchStory accepts; any other string
     * makes it show an error toast and return.
     */
    private static String prevDirection = "pre";
    public static String nextDirection = "next";
    private int limit;
    /**
     * Scroll distances accumulated by the scroll listener to decide when to fade the bottom bar;
     * each is reset when the scroll direction reverses.
     */
    private int downScrollDistance,upScrollDistance;
    private DetailAdapter adapter;

    @Override
    protected void initData() {
        storyId = getIntent().getStringExtra("storyId");
        storyTitle = getIntent().getStringExtra("storyTitle");
        userNickname = getIntent().getStringExtra("userNickname");
        storyIdList = getIntent().getStringExtra("storyIdList");
        style  = getIntent().getStringExtra("style");
        limit = getIntent().getIntExtra("limit",-1);
        isStoryList = getIntent().getBooleanExtra("isStoryList",false);
        isRecommend = getIntent().getBooleanExtra("isRecommend",false);
        isTopic = getIntent().getBooleanExtra("isTopic",false);

        screenWidth = UiUtils.getScreenHeight();
        // Example: storyIdList "a,b,c" gives the array {a, b, c}. An empty or missing extra leaves
        // storyIdArray null, and then storyIds stays null too.
        if(!TextUtils.isEmpty(storyIdList)){
            storyIdArray = storyIdList.split(",");
        }
        if(storyIds == null) {
            storyIds = toList(storyIdArray);
        }
        // -1 means the opening storyId was not found in the list. switchStory rejects any index
        // outside 0..size-1, so navigation shows "没有搜索到" until the index becomes valid. Example:
        // ids [a, b, c] with storyId "b" gives 1.
        currentIndex = -1;
        if(storyIds != null){
            for (int i = 0; i < storyIds.size(); i++) {
                if(storyId.equals(storyIds.get(i))){
                    currentIndex = i;
                    break;
                }
            }
        }
        MobclickAgent.onEvent(this,"StoryShowed");
        storyShown = false;
        try{
            // Walks the activity list from newest to oldest. Every DetailActivity_revise it finds
            // is finished one second later on a posted Runnable. Failures in the lookup are
            // ignored, and so is a failed finish.
            List<Activity> activities = UiUtils.getActivityList();
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity activity = activities.get(i);
                if(activity instanceof DetailActivity_revise) {
                    UiUtils.postDelayed2(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                activity.finish();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }, 1000);
                }
            }
        }catch (Exception e){}

    }

    @Override
    protected View createContentView() {
        // Inflated with a null parent; BaseActivity is expected to attach the returned view.
        View view = View.inflate(this, R.layout.activity_detail, null);
        return view;
    }

    private RecyclerView detailList;
    private View bottomLayout;
    private ImageView inspireButton, collectButton;
    private RelativeLayout commentLayout;
    private View titleLayout;
    @Override
    protected void initView() {
        appBarLayout = (AppBarLayout)findViewById(R.id.appBarLayout);
        frameLayout = (FrameLayout)findViewById(R.id.detail_frame_layout);
        detailList = (RecyclerView) findViewById(R.id.detailList);
        titleLayout = findViewById(R.id.detailTitleLayout);
        bindClick(titleLayout);
        titleLayout.setBackgroundColor(UiUtils.getColor2(R.color.color_ffffff));//纯色背景
        bindClick(findViewById(R.id.backButton));
        commentInputBar = findViewById(R.id.rl_bottom_bar);
        bottomBar = findViewById(R.id.ll_bottom_bar);
        commentEditText = (EditText) findViewById(R.id.et_comment);

        bottomLayout = findViewById(R.id.detailBottomLayout);
        bottomLayout.setBackgroundColor(UiUtils.getColor2(R.color.colorWhiteS));
        inspireButton = (ImageView) findViewById(R.id.detailInspire);
        bindClick(inspireButton);
        collectButton = (ImageView) findViewById(R.id.detailCollect);
        bindClick(collectButton);
        bindClick(findViewById(R.id.tv_send_comment));
        bindClick(findViewById(R.id.detailShare));
        // Every clickable control shares the single dispatcher in bindClick, which chooses the
        // action by view id.
        commentLayout = (RelativeLayout) findViewById(R.id.detailComment);
        bindClick(commentLayout);
        // The overlay stays until a LoadingEvent reporting isFinished arrives.
        showLoadingView();
        // The Continuable callback copies the nickname and title that the adapter reports. The
        // share and send-comment actions read storyTitle later, so sending is skipped until a
        // title is known.
        adapter = new DetailAdapter(storyId,false,new Continuable(){
            @Override
            public void continueRunnable(Map<String, String> jsonMap) {
                try {
                    userNickname = jsonMap.get("userNickname");
                    storyTitle = jsonMap.get("storyTitle");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        RecyclerViewUtils.initRecyclerView(detailList,adapter);

        // Must run after the adapter exists because it registers listeners on it; switchStory
        // calls it again for each new adapter.
        initAdapterCallbacks();
        initRefresh();

        adapter.setItemClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                try{
                    showNextPage();
                }catch (Exception e){
                    UiUtils.showToast("获取更多信息，请返回主页...");
                }
            }
        });
        initScrollListeners();
    }

    /**
     * If storyIds is null, size() throws; the item-click listener catches that and shows a toast
     * instead. Example: with 3 ids, index 2 shows the last-page toast, and index 1 starts a
     * one-second slide up.
     */
    public void showNextPage(){
        if(!isStoryList && currentIndex == (storyIds.size()-1)){
            UiUtils.showToast("当前为最后一页");
        }else if(isStoryList && currentIndex == storyIds.size()-1){
            UiUtils.showToast("已至当前模块最后一项");
        }else{
            // The list slides up by its own height. On the last frame the animated value equals
            // the end value, so the list is reset to 0 and switchStory loads the next story
            // exactly once.
            ValueAnimator moveAnimator = ValueAnimator.ofFloat(0,-detailList.getHeight());
            moveAnimator.setTarget(detailList);
            moveAnimator.setDuration(1000);
            moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float tranY = (Float) animation.getAnimatedValue();
                    detailList.setTranslationY(tranY);
                    if(tranY == -detailList.getHeight()){
                        detailList.setTranslationY(0);
                        switchStory(nextDirection);//这里加载下一页的页面
                    }
                }
            });
            moveAnimator.start();
        }
    }

    /**
     * Inflates a new overlay on every call and stores it in loadingView. The LoadingEvent handler
     * therefore removes only the most recent overlay.
     */
    public void showLoadingView(){
        loadingView = UiUtils.inflateView(R.layout.loading_fullview);
        loadingView.setVisibility(View.VISIBLE);
        try {
            frameLayout.removeView(loadingView);
        }catch (Exception e){
            e.printStackTrace();
        }
        frameLayout.addView(loadingView);
    }


    /**
     * Pull-to-refresh is used as the "previous story" gesture. The spinner is stopped at once
     * because nothing is actually refreshed.
     */
    private void initRefresh(){
        refreshLayout = (RefreshLayout2) findViewById(R.id.refreshLayout);
        //设置属性
        refreshLayout.setOnRefreshListener(new


                                                   RefreshLayout2.OnRefreshListener() {
                                                       public void onRefresh() {
                                                           try{
                                                               refreshLayout.setRefreshing(false);
                                                               // getHeight() > 0 makes sure the list has been laid
                                                               // out; otherwise the slide would animate over a
                                                               // distance of 0.
                                                               if(storyIds != null && detailList.getHeight() > 0){
                                                                   if(currentIndex > 0){
                                                                       // Effect of the flag toggling: the first pull while
                                                                       // a previous story exists only clears the flag. The
                                                                       // next pull animates and sets the flag again, so
                                                                       // from then on pulls alternate between ignored and
                                                                       // navigating.
                                                                       if(firstRefreshPending) {
                                                                           firstRefreshPending = firstRefreshPending ? false : true;
                                                                       }else{
                                                                           // Mirror of showNextPage: the list slides down by
                                                                           // its height, and on the last frame it is reset and
                                                                           // the previous story is loaded.
                                                                           ValueAnimator moveAnimator = ValueAnimator.ofFloat(0,detailList.getHeight());
                                                                           moveAnimator.setTarget(detailList);
                                                                           moveAnimator.setDuration(1000);
                                                                           moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                                                               @Override
                                                                               public void onAnimationUpdate(ValueAnimator animation) {
                                                                                   Float tranY = (Float) animation.getAnimatedValue();
                                                                                   detailList.setTranslationY(tranY);
                                                                                   if(tranY == detailList.getHeight()){
                                                                                       detailList.setTranslationY(0);
                                                                                       switchStory(prevDirection);//这里加载上一页的页面
                                                                                   }
                                                                               }
                                                                           });
                                                                           moveAnimator.start();
                                                                           firstRefreshPending = firstRefreshPending ? false : true;
                                                                       }
                                                                   }else{
                                                                       UiUtils.showToast("当前为首页");
                                                                   }
                                                               }
                                                           }catch (Exception e){
                                                               UiUtils.showToast("当前为首页");
                                                           }
                                                       }
                                                   });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered from the first resume until destroy, so a LoadingEvent posted while paused
        // is still received here. EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);//订阅消息（EventBus）
        }
        // Runs on every resume, including the first, so the comment preview is up to date after
        // returning from another screen.
        loadComments();//更新评论条数，在评论后进行更新
    }

    /**
     * Raw Y of the first touch event in a gesture; 0 means no gesture has been recorded yet.
     */
    float touchDY = 0;
    /**
     * Set in onScrolled when the list reaches its bottom during a finger drag, and consumed in
     * onScrollStateChanged once scrolling goes idle.
     */
    private boolean loadMorePending = false;
    private boolean touchActive = true;
    private void initScrollListeners() {
        detailList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch on the list hides the keyboard and the comment input bar and shows
                // the normal bottom bar again.
                InputMethodManager imm = (InputMethodManager)DetailActivity_revise.this.getSystemService(Context.INPUT_METHOD_SERVICE);
//隐藏软键盘
                imm.hideSoftInputFromWindow(commentEditText.getWindowToken(),0);
                commentInputBar.setVisibility(View.GONE);
                bottomBar.setVisibility(View.VISIBLE);
                if(touchDY==0){
                    touchDY = event.getRawY();
                }
                // While the finger is down, touchActive is true and the field dy is 0. On release
                // or cancel, dy becomes the total vertical travel. Example: pressed at 900 and
                // released at 600 gives dy = -300, an upward swipe.
                if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    touchActive = true;
                    dy = 0;
                } else {
                    touchActive = false;
                    dy = event.getRawY() - touchDY;//上滑则dy<0
                    touchDY = 0;
                }
                // Returning false lets the RecyclerView still process the event and scroll
                // normally.
                return false;
            }
        });

        detailList.addOnScrollListener(new RecyclerView.

                                               OnScrollListener() {
                                           @Override
                                           public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                               // While scrolling toward the top, the delta is
                                               // forwarded to the AppBarLayout behavior so the app
                                               // bar expands along with the list.
                                               if(dy < 0){
                                                   try{
                                                       ((CoordinatorLayout.LayoutParams)appBarLayout.getLayoutParams()).getBehavior().onNestedPreScroll( (CoordinatorLayout)appBarLayout.getParent(), appBarLayout, refreshLayout, 0, dy, new int[]{0, 0} );
                                                   }catch (Exception e){
                                                       e.printStackTrace();
                                                   }
                                               }
                                               if(titleLayout == null || bottomLayout == null)
                                                   return;
                                               // Example: if base50dp resolves to 150 px, downward
                                               // scrolls of 60, 60 and 60 add up to 180 on the
                                               // third call. That fades the bar out and resets the
                                               // sum. Any upward scroll in between clears the
                                               // downward sum.
                                               if(dy > 0){
                                                   downScrollDistance += dy;
                                                   if(downScrollDistance > UiUtils.getDimensionOffset(R.dimen.base50dp)){
                                                       if(bottomLayout.getAlpha()!=0){
                                                           AppUtils.fadeOut(bottomLayout);
                                                       }
                                                       downScrollDistance = 0;
                                                   }
                                                   upScrollDistance = 0;
                                               } else {
                                                   upScrollDistance -= dy;
                                                   if(upScrollDistance > UiUtils.getDimensionOffset(R.dimen.base20dp)){
                                                       if(bottomLayout.getAlpha()!=1){
                                                           AppUtils.fadeIn(bottomLayout);
                                                       }
                                                       upScrollDistance = 0;
                                                   }
                                                   downScrollDistance = 0;
                                               }
                                               // Only arms the load-more flag while a finger is
                                               // down (touchActive), so fling momentum after
                                               // release cannot arm it.
                                               if (isAtBottom(recyclerView) && dy > 0 && touchActive) {
                                                   loadMorePending = true;
                                               }
                                           }

                                           @Override
                                           public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                               super.onScrollStateChanged(recyclerView, newState);
                                               // Here dy is the field from the touch listener. The
                                               // next story loads only when the list is idle, the
                                               // flag is armed, and the finger ended above where it
                                               // started.
                                               if (newState == RecyclerView.SCROLL_STATE_IDLE && loadMorePending && dy < 0) {//dy<0代表上滑
                                                   loadMorePending = false;
                                                   try{
                                                       // In list mode this check does not stop the slide at
                                                       // the last index. switchStory then shows the
                                                       // return-to-home toast and reloads the current id.
                                                       if(!isStoryList && currentIndex == (storyIds.size()-1)){
                                                           UiUtils.showToast("当前为最后一页");
                                                       }else{
                                                           if(adapter != null && adapter.loadMoreView != null){
                                                               adapter.loadMoreView.setText("正在加载更多的数据...");
                                                           }
                                                           ValueAnimator moveAnimator = ValueAnimator.ofFloat(0,-detailList.getHeight());
                                                           moveAnimator.setTarget(detailList);
                                                           moveAnimator.setDuration(1000);
                                                           moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                                               @Override
                                                               public void onAnimationUpdate(ValueAnimator animation) {
                                                                   Float tranY = (Float) animation.getAnimatedValue();
                                                                   detailList.setTranslationY(tranY);
                                                                   if(tranY == -detailList.getHeight()){
                                                                       detailList.setTranslationY(0);
                                                                       switchStory(nextDirection);//这里加载下一页的页面
                                                                   }
                                                               }
                                                           });
                                                           moveAnimator.start();
                                                       }
                                                   }catch (Exception e){
                                                       UiUtils.showToast("当前为最后一页");
                                                   }
                                               }
                                           }
                                       }

        );
    }
    float dy = 0;
    private boolean storyShown = false;
    /**
     * Resets both buttons to unselected and then lets the adapter drive them. StoryStatListener
     * sets both from loaded data, the toggle listeners update each one after a tap, and
     * StoryInfoListener keeps storyEntity for sharing.
     */
    private void initAdapterCallbacks(){
        if(adapter == null)
            return;
        inspireButton.setSelected(false);
        collectButton.setSelected(false);
        adapter.setStoryStatListener(new DetailAdapter.StoryStatListener() {
            @Override
            public void onStoryStat(DetailInfoBean.DataEntity value) {
                inspireButton.setSelected(value.story_inspired);
                collectButton.setSelected(value.is_collected);
            }
        });

        adapter.setStoryInfoListener(new DetailAdapter.StoryInfoListener() {
            @Override
            public void onStoryInfo(DetailInfoBean.DataEntity value) {
                storyEntity = value;
            }
        });

        adapter.setInspireListener(new DetailAdapter.InspireListener() {
            @Override
            public void onInspireChanged(boolean inspired) {
                inspireButton.setSelected(inspired);
            }
        });

        adapter.setCollectListener(new DetailAdapter.CollectListener() {
            @Override
            public void onCollectChanged(boolean collected) {
                collectButton.setSelected(collected);
            }
        });
    }

    private void bindClick(View v){
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.backButton:
                        finishWithAnimation();
                        break;
                    case R.id.detailTitleLayout:
                        if(detailList!=null){
                        }
                        break;
                    case R.id.detailShare:
                        if(storyEntity != null){
                            // Share needs storyEntity, which is only set once the adapter reports
                            // story info. The cover uses video_share_cover_image when it is
                            // non-null and non-empty, and falls back to story_cover otherwise. The
                            // title and nickname are URL-decoded first.
                            SharePopView.showSharePopw(StringCodec.urlDecode(storyTitle),"http://www.storysite.example/#/storyDetail?" + storyId,"作者: " + StringCodec.urlDecode(storyEntity.user_nickname),storyEntity.video_share_cover_image!=null && !"".equals(storyEntity.video_share_cover_image) ? storyEntity.video_share_cover_image : storyEntity.story_cover);
                        }
                        break;
                    case R.id.detailInspire:
                        if (adapter != null) {
                            adapter.toggleInspire();
                        }
                        break;
                    case R.id.detailCollect:
                        if (adapter != null) {
                            adapter.toggleCollect();
                        }
                        break;
                    case R.id.detailComment:
                        if (adapter != null) {
                            // Swaps the bottom bar for the comment input bar and forces the
                            // keyboard open on the comment field.
                            commentInputBar.setVisibility(View.VISIBLE);
                            bottomBar.setVisibility(View.GONE);
                            InputMethodManager inputManager = (InputMethodManager) DetailActivity_revise.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(commentEditText, InputMethodManager.SHOW_FORCED);
                        }
                        break;
                    case R.id.tv_send_comment:
                        try{
                            // getSelectedTexts supplies the user id as its second element. Any
                            // exception in this block, such as a null adapter or a short array, is
                            // silently ignored and nothing is sent.
                            String[] params = adapter.getSelectedTexts();
                            String selectedTitle = params[0];
                            String userId = params[1];
                            String content = commentEditText.getText().toString().trim();
                            if (!TextUtils.isEmpty(storyTitle) && !TextUtils.isEmpty(storyId)) {
                                // Posts with type "1", the current story as the parent id, and
                                // index "0".
                                sendComment("1", storyId, "0", userId, content);
                            }
                        }catch (Exception e){}
                        break;
                    default:
                        break;
                }
            }
        });

    }
    /**
     * The login check comes first, so a signed-out user is sent to LoginActivity even if the text
     * is empty. Empty content sends no request and leaves the input bar open.
     */
    private void sendComment(final String type, String parentId,final  String index,final String userId,final String content) {
        if (!AppUtils.isLoggedIn()) {//未登录
            UiUtils.startActivity(LoginActivity.class, new Intent());
            return;
        }
        if (!TextUtils.isEmpty(content)) {
            InputMethodManager inputManager = (InputMethodManager) DetailActivity_revise.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
            Http.post(commentApiUrl, ApiParams.commentParams(type, parentId, index, userId, content), new CreateCommentInfoBeanParser(), new Http.ResponseCallback() {
                @Override
                public void onSuccess(Object result) {
                    try{
                        CreateCommentInfoBean bean = (CreateCommentInfoBean) result;
                        // success 1 clears and hides the input and reloads the comment preview.
                        // success 0 shows the server message only if it is non-empty. Any other
                        // value does nothing.
                        if (1 == bean.success) {
                            UiUtils.showToast("评论成功");
                            commentEditText.setText("");
                            commentInputBar.setVisibility(View.GONE);
                            bottomBar.setVisibility(View.VISIBLE);
                            loadComments();
                        } else if (bean.success == 0) {
                            String err = bean.error_message;
                            if (!TextUtils.isEmpty(err)) {
                                UiUtils.showToast(err);
                            }
                        }
                    }catch (Exception e){
                        UiUtils.showToast("评论失败");
                    }

                }

                @Override
                public void onError(String errorJson) {
                    Logger.error(errorJson);
                    UiUtils.showToast("评论失败");
                }

                @Override
                public void saveJson(String json) {
                }
            });
        }
    }
    /**
     * Requests the first page of three comments for the current story. On success it replaces
     * adapter.comments and redraws the whole list. The response goes to whichever adapter the
     * field holds when it arrives. Errors and parse failures are ignored.
     */
    private void loadComments(){
        try{
            if(adapter!=null){
                Http.getWithBody(adapter.getCommentUrl(storyId),DetailActivity_revise.class,ApiParams.pageParams("0", "3"), new CommentListBeanParser(), new Http.ResponseCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        try{
                            CommentListBean bean = (CommentListBean)result;
                            if(1 == bean.success) {
                                adapter.comments = bean;
                                adapter.notifyDataSetChanged();
                            }
                        }catch(Exception e){}
                    }

                    @Override
                    public void onError(String errorJson) {
                    }

                    @Override
                    public void saveJson(String json) {
                    }
                });
            }
        }catch (Exception e){

        }
    }

    /**
     * The list counts as at the bottom when the visible extent plus the scroll offset reaches the
     * total range. Example: range 2000, extent 800 and offset 1200 gives 2000 >= 2000, which is
     * true.
     */
    public static boolean isAtBottom(RecyclerView view) {
        if (view == null) {
            return false;
        }
        return view.computeVerticalScrollExtent() + view.computeVerticalScrollOffset() >= view
                .computeVerticalScrollRange();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try{
            // Any exception, including a null adapter, is only printed.
            adapter.stopVideo();//停止播放音频
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in onResume.
        EventBus.getDefault().unregister(this);
        //发送广播
        if(adapter != null){
            try{
                // Broadcasts the final collected state with the story id so receivers of
                // STORY_COLLECT_STATE can update. Failures such as missing story data are only
                // printed.
                Intent intent = new Intent("STORY_COLLECT_STATE");
                intent.putExtra("isCollect",adapter.getStoryCountData().is_collected);
                intent.putExtra("storyId",storyId);
                sendBroadcast(intent);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // The list is cleared, not set to null, so any other holder of the same list also sees it
        // empty.
        if(storyIds != null)
            storyIds.clear();
        if(isRecommend){
            Logger.debug("当前是推荐故事页");
        }else{
            Logger.debug("当前是不是推荐故事页");
        }
    }
    private boolean firstRefreshPending = true;
    /**
     * Moves currentIndex one step in the given direction and rebuilds the adapter for that id. At
     * the first index, "pre" only shows a toast. At the last index, "next" shows a toast but still
     * reloads the current id. Entries equal to "0" are skipped by recursing in the same direction.
     * Example: ids [a, 0, c] at index 0 going "next" skips the "0" and loads "c".
     */
    public void switchStory(String direction){
        // recommendCounter starts at 1 and is incremented here, so the index is saved only on the
        // first switch.
        if(isRecommend && recommendCounter == 1){//推荐页首次切换时记录索引
            savedPosition = currentIndex;
                recommendCounter++;
        }
        Logger.debug("当前页：" + currentIndex);
        Logger.debug("当前页集合大小：" + storyIds.size());
        if(currentIndex >=0 && currentIndex < storyIds.size()){
            if (prevDirection.equals(direction)) {
                if(currentIndex == 0){
                    UiUtils.showToast("当前为首页");
                    return;
                }
                currentIndex--;
            } else if (nextDirection.equals(direction)) {
                if(currentIndex == storyIds.size() -1){
                    if(isStoryList){
                        UiUtils.showToast("获取更多信息，请返回主页...");
                    }else{
                        UiUtils.showToast("已是最后一页");
                        Logger.debug("进入了加载更多 在loadStory方法中(最后一页)");
                    }
                }
                else{
                    currentIndex++;
                }
            } else {
                UiUtils.showToast("参数错误");
                Logger.debug("参数错误");
                return;
            }

            String preStoryId = null;
            try{
                preStoryId = storyIds.get(currentIndex);
                // If the last entry is "0", the recursion stops here: the toast is shown and
                // preStoryId stays "0".
                if(TextUtils.equals(preStoryId,"0") ){
                    if(currentIndex != storyIds.size() - 1){
                        switchStory(direction);
                        return;
                    }
                    UiUtils.showToast("获取更多信息，请返回主页...");
                }
            }catch (Exception e){
                Logger.debug("错误的故事id");
            }

            if(preStoryId  != null){
                storyId = preStoryId;
                // Each switch shows a fresh overlay that stays until the new adapter's
                // LoadingEvent arrives.
                showLoadingView();
                adapter = new DetailAdapter(storyId,false,new Continuable(){
                    @Override
                    public void continueRunnable(Map<String, String> jsonMap) {
                        try {
                            userNickname = jsonMap.get("userNickname");
                            storyTitle = jsonMap.get("storyTitle");
                        }catch (Exception e){
                            e.printStackTrace();
                            Logger.debug("当前id为空");
                        }
                    }
                });
                // A new layout manager is set with each adapter, so the new story starts from the
                // top.
                layoutManager = new D_LinearLayoutManager(UiUtils.getContext());
                detailList.setLayoutManager(layoutManager);
                detailList.invalidateItemDecorations();
                try{
                    if(adapter instanceof BaseRecyclerViewAdapter) {
                        adapter.setRecyclerView(detailList);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                detailList.setAdapter(adapter);
                adapter.setItemClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        try{
                            showNextPage();
                        }catch (Exception e){
                            UiUtils.showToast("获取更多信息，请返回主页...");
                        }
                    }
                });

                // Rebinds the bottom-bar buttons to the new adapter and clears their selected
                // state until it reports stats.
                initAdapterCallbacks();
            }else{
                Logger.debug("当前id为空了");
            }
        }else{
            UiUtils.showToast("没有搜索到");
            Logger.debug("数组越界");
        }

    }
    private int recommendCounter = 1;
    @Subscribe(threadMode = ThreadMode.MAIN) //MainThread等同于ui线程
    public void onEvent(StoryIdsEvent loadEvent){
    Logger.debug("当前EventBus接收数据");
    Logger.debug("当前EventBus接收数据" + loadEvent.getStoryIds().size());
        if(loadEvent.getStoryIds() != null){
            storyIds.addAll(loadEvent.getStoryIds());
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN) //MainThread等同于ui线程
    public void onEvent(LoadingEvent loadingEvent){
        if(loadingEvent.isFinished()){
            Logger.debug("进入移除动画方法");
            frameLayout.removeView(loadingView);
        }
    }
}
