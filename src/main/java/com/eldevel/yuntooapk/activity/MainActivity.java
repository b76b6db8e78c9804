/*
 * Runs the main screen: a four-page ViewPager with bottom tabs that follow it, routing for intents
 * opened from a push, and a picture dialog. Swipes and tab taps both end in selectTab.
 * startDialogPolling shows the dialog once and starts a 2-second timer, and the handler checks
 * each tick on the main thread. When the app leaves the foreground, the handler schedules
 * fetchDialogInfo 30 minutes later and cancels it if the app returns first. fetchDialogInfo only
 * marks the dialog pending in static fields. showPendingDialog opens it on the next onResume, and
 * onDestroy stops the timer and drops queued messages.
 */
package com.eldevel.yuntooapk.activity;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.umeng.update.UmengUpdateAgent;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.adapter.viewpager.MainViewPagerAdapter;
import com.eldevel.yuntooapk.activity.fragment.mainfragment.CommandFragment;
import com.eldevel.yuntooapk.activity.fragment.mainfragment.MyFragment;
import com.eldevel.yuntooapk.activity.fragment.mainfragment.NewFindFragment;
import com.eldevel.yuntooapk.activity.fragment.mainfragment.SampleVideoFragment;
import com.eldevel.yuntooapk.base.BaseActivity;
import com.eldevel.yuntooapk.base.BaseFragment;
import com.eldevel.yuntooapk.bean.ViewPaperBean;
import com.eldevel.yuntooapk.bean.parser.ViewpaperBeanParser;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.ProfileSync;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.ViewUtils;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.utils.request.ApiParams;
import com.eldevel.yuntooapk.view.MainViewPager;
import com.eldevel.yuntooapk.view.YT_TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Main screen with four tab pages: home, find, eldevel and my. It also shows a picture dialog at
 * start, and again after the app has stayed in the background for 30 minutes and the picture has
 * changed.
 */
public class MainActivity extends BaseActivity {
    private View rootView;
    private RelativeLayout[] tabLayouts;
    private ImageView[] tabIcons;
    private ImageView[] tabIconsActive;
    private MainViewPagerAdapter adapter;
    private YT_TextView[] tabTitles;
    private MainViewPager viewPager;
    private RelativeLayout homeTab;
    private RelativeLayout findTab;
    private RelativeLayout eldevelTab;
    private RelativeLayout myTab;
    //如果是通过推送消息进入的该界面,则需要进入指定的二级页面(例如detail,user页面)
    private boolean openFromPush = false;//主要是打开从推送里面的详情，用户点击。
    /**
     * Static, so every instance shares it. fetchDialogInfo sets it when a new picture id arrives.
     * showPendingDialog clears it only after DialogActivity has been started, so a start that
     * fails is tried again on the next resume.
     */
    public static boolean dialogPending = false;
    /**
     * Response passed to DialogActivity under the "infos" key; it stays until a newer picture
     * replaces it.
     */
    public static ViewPaperBean dialogBean;
    /**
     * Result of the latest foreground poll; wasInForeground holds the poll before it, and the
     * handler acts only when the two differ.
     */
    private boolean appInForeground = true;
    private boolean wasInForeground = true;
    /**
     * Message 1 runs fetchDialogInfo; message 2 is the foreground poll that pollTask posts from
     * the timer thread. A Handler built with no looper binds to the thread that creates the
     * activity, so both run on the main thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                fetchDialogInfo();
            }
            if (msg.what == 2) {
                appInForeground = !isOtherAppOnTop(UiUtils.getContext());
                // Acts only on a change of state, not on every tick. Example: ticks read true,
                // true, false, and the third schedules message 1 in 30*60*1000 = 1,800,000 ms. A
                // true tick before that removes it, so the fetch runs only after 30 unbroken
                // minutes in the background.
                if(wasInForeground!=appInForeground){
                    if(appInForeground==false){
                        handler.sendEmptyMessageDelayed(1,30*60*1000);
                    }
                    else{
                        handler.removeMessages(1);
                    }
                }
                // Updated on every tick so the next comparison is against this one.
                wasInForeground = appInForeground;
            }
        }

        ;
    };

    @Override
    protected void initData() {
        enterAnimEnabled = false;
        setGestureEnabled(false);
        openFromPush = false;
        UmengUpdateAgent.update(MainActivity.this);
        try {
            // A non-empty "openpagetype" extra marks the launch as coming from a push; onResume
            // reads the other extras and opens the target page once.
            if (!TextUtils.isEmpty(getIntent().getStringExtra("openpagetype"))) {
                openFromPush = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //加载用户的个人信息
        ProfileSync.syncProfile();
    }

    /**
     * Does nothing unless dialogPending is set. Any DialogActivity still open is finished before
     * the new one starts, and exceptions in either step are swallowed.
     */
    public void showPendingDialog() {
        if (MainActivity.dialogPending) {
            try {
                if (DialogActivity.instance != null) {
                    DialogActivity.instance.finish();
                }
            } catch (Exception ex) {
            }
            try {
                Intent intent = new Intent(MainActivity.this, DialogActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("infos", dialogBean);
                intent.putExtras(bundle);
                MainActivity.this.startActivity(intent);
                MainActivity.dialogPending = false;
            } catch (Exception ex) {
            }
        }
    }

    @Override
    protected View createContentView() {
        rootView = UiUtils.inflateView(R.layout.activity_main);
        return rootView;
    }

    @Override
    protected void initView() {
        startVersionUpdate();
        // The arrays below share one index order (home, find, eldevel, my), which matches pager
        // pages 0 to 3; selectTab relies on this order.
        tabIcons = new ImageView[]{(ImageView) findViewById(R.id.main_rb_home), (ImageView) findViewById(R.id.main_rb_find), (ImageView) findViewById(R.id.main_rb_eldevel), (ImageView) findViewById(R.id.main_rb_my)};
        // selectTab never shows these; their measured size is the target the visible icon grows
        // to.
        tabIconsActive = new ImageView[]{(ImageView) findViewById(R.id.main_rb_home1), (ImageView) findViewById(R.id.main_rb_find1), (ImageView) findViewById(R.id.main_rb_eldevel1), (ImageView) findViewById(R.id.main_rb_my1)};
        tabLayouts = new RelativeLayout[]{
                homeTab = (RelativeLayout) this.findViewById(R.id.rl_rb_home),
                findTab = (RelativeLayout) this.findViewById(R.id.rl_rb_find),
                eldevelTab = (RelativeLayout) this.findViewById(R.id.rl_rb_eldevel),
                myTab = (RelativeLayout) this.findViewById(R.id.rl_rb_my),
        };
        tabTitles = new YT_TextView[]{
                (YT_TextView) findViewById(R.id.tv_rb_home),
                (YT_TextView) findViewById(R.id.tv_rb_find),
                (YT_TextView) findViewById(R.id.tv_rb_eldevel),
                (YT_TextView) findViewById(R.id.tv_rb_my),
        };
        // All four tabs share one listener body that branches on the clicked view id.
        this.bindTabClicks(homeTab);
        this.bindTabClicks(findTab);
        this.bindTabClicks(eldevelTab);
        this.bindTabClicks(myTab);
        viewPager = (MainViewPager) findViewById(R.id.main_viewPager);
        // A limit of 3 keeps the other three pages alive next to the current one, so all four
        // fragments stay created while switching.
        viewPager.setOffscreenPageLimit(3);
        try {
            // Replaces the pager's scroller with one of duration 1; if injection fails, only the
            // stack trace is printed and the pager keeps its default scrolling.
            ViewUtils.ViewPagerScroller scroller = new ViewUtils.ViewPagerScroller(MainActivity.this);
            scroller.setScrollDuration(1);
            scroller.injectIntoViewPager(viewPager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reuses an adapter kept from an earlier initView call instead of building a second one.
        if (adapter == null) {
            adapter = new MainViewPagerAdapter(this.getSupportFragmentManager());
        }
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // Called both for swipes and for setCurrentItem from tab taps, so the tab visuals
                // always follow the page.
                selectTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // 默认选择的首页
        tabTitles[0].setSelected(true);
        // Refreshes the my page at start; a failure here is only printed and does not stop
        // startup.
        try {
            ((MyFragment) this.getTabFragment(3)).refreshUserInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs last, so the dialog request and the poll start only after the pager is ready.
        startDialogPolling();
    }
    /**
     * Shared by the startup request and the delayed fetch.
     */
    public String getPickedPicUrl(){
        return AppConfig.BASE_URL + "v3/picked_pic?client_type=2";//get picked pic info.
    }
    /**
     * Does not open the dialog; it records a new picture for showPendingDialog. Example: with
     * stored id 42, a first item of 42 changes nothing, while a first item of 57 stores 57 and
     * marks it pending. Lists under 10 items, errors and parse failures are ignored.
     */
    private void fetchDialogInfo() {
        Http.get(getPickedPicUrl(), ApiParams.commonParams(), new ViewpaperBeanParser(), new Http.ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                final ViewPaperBean infos = (ViewPaperBean) response;
                try {
                    if (infos.getData().size() >= 10) {
                        int image_id = infos.getData().get(0).getImage_id();
                        // -1 is the default when no id has been stored yet, so the first response
                        // with a real id counts as new.
                        int prev_image_id = AppUtils.getPrefs().getInt("dialog_image_id", -1);
                        if (image_id != prev_image_id) {
                            AppUtils.getPrefs().edit().putInt("dialog_image_id", image_id).apply();
                            MainActivity.dialogPending = true;
                            MainActivity.dialogBean = infos;
                        }
                    }
                } catch (Exception ex) {
                }
            }

            @Override
            public void onError(String error) {
            }

            @Override
            public void saveJson(String json) {

            }
        });
    }

    /**
     * A missing process list, or no process entry for this package, counts as "no other app on
     * top", so the app is then treated as in the foreground.
     */
    public static boolean isOtherAppOnTop(Context ctx) {
        // Only the process whose name equals the package name is checked; other processes of the
        // app are not looked at.
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // The importance of this app's own process tells whether it is in the foreground.
        List<ActivityManager.RunningAppProcessInfo> processList = am.getRunningAppProcesses();
        if (processList != null) {
            for (ActivityManager.RunningAppProcessInfo process : processList) {
                if (ctx.getPackageName().equals(process.processName)) {
                    // 如果本应用的进程不在前台，表示有别的App在顶端
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // Reached when the list is null or has no entry for this package.
        return false;
    }

    /**
     * Timer(true) runs on a daemon thread, which does not keep the process alive. pollTask only
     * posts a message, because the check and its state belong to the main thread.
     */
    private Timer timer = new Timer(true);
    // 定时发送消息，检查本应用是否在前台
    private TimerTask pollTask = new TimerTask() {
        public void run() {
            Message message = new Message();
            message.what = 2;
            handler.sendMessage(message);
        }
    };
    private void startDialogPolling(){
        // Starts at once and repeats every 2000 ms. A TimerTask can be scheduled only once, so
        // this method must run once per activity; a second call throws IllegalStateException.
        timer.scheduleAtFixedRate(pollTask, 0, 2 * 1 * 1000);//每间隔2s检查是否在前台上的app变化。
        // Startup request: unlike fetchDialogInfo, it opens DialogActivity directly without
        // comparing ids. It stores the first image id, so a later fetch of the same picture is not
        // shown again.
        Http.get(getPickedPicUrl(), ApiParams.commonParams(), new ViewpaperBeanParser(), new Http.ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                final ViewPaperBean infos = (ViewPaperBean) response;
                try {
                    if (infos.getData().size() >= 10) {
                        AppUtils.getPrefs().edit().putInt("dialog_image_id", infos.getData().get(0).getImage_id()).apply();
                        final Intent intent = new Intent(MainActivity.this, DialogActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("infos", infos);
                        intent.putExtras(bundle);
                        MainActivity.this.startActivity(intent);
                    }
                } catch (Exception ex) {
                }
            }

            @Override
            public void onError(String error) {
            }

            @Override
            public void saveJson(String json) {

            }
        });
    }

    private void startVersionUpdate() {
        VersionUpdateService.getInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs before push routing on every resume, so a picture fetched while in the background
        // appears when the user returns.
        showPendingDialog();
        //一个界面传多值。
        if (openFromPush == true) {
            // The flag is cleared before any extra is read, so later resumes do not open the page
            // again even if routing throws or returns early.
            synchronized (MainActivity.class) {
                //update it ,so they will not again and again.
                openFromPush = false;
                try {
                    Intent intent = getIntent();
                    String pushcontent = intent.getStringExtra("pushcontent");
                    String openpagetype = intent.getStringExtra("openpagetype");
                    String storyId = intent.getStringExtra("story_id");
                    // Returning here also leaves the synchronized block and ends onResume.
                    if (TextUtils.isEmpty(openpagetype)) return;
                    if (TextUtils.isEmpty(pushcontent)) {
                        pushcontent = "";
                    }
                    if (TextUtils.isEmpty(storyId)) {
                        storyId = "";
                    }
                    // Unknown types match no case and open nothing. Example: "user" with an empty
                    // story_id and pushcontent "123" opens AccountHomeActivity_reverse with id
                    // "123"; with story_id "9", it opens DetailActivity_revise with storyId "9"
                    // instead.
                    switch (openpagetype) {
                        case "message": {
                            UiUtils.startActivity(MyMessageActivity.class, new HashMap<String, String>());
                        }
                        break;
                        case "user": {
                            if (!TextUtils.isEmpty(storyId)) {
                                Map<String, String> map = new HashMap();
                                map.put("storyId", storyId);
                                UiUtils.startActivity(DetailActivity_revise.class, map);
                                // Leaves the switch, skipping the user home page.
                                break;
                            }
                            //to user home.
                            Map<String, String> params = new HashMap<>();
                            params.put("id", AppUtils.toSafeString(pushcontent));
                            UiUtils.startActivity(AccountHomeActivity_reverse.class, params);
                        }
                        break;
                        case "story":
                        // "story" and "detail" share this case; pushcontent is the story id, and
                        // an empty one opens nothing.
                        case "detail": {
                            //to detail.
                            if (!TextUtils.isEmpty(pushcontent)) {
                                Map<String, String> map = new HashMap();
                                map.put("storyId", "" + pushcontent);
                                UiUtils.startActivity(DetailActivity_revise.class, map);
                            }
                        }
                        break;
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 为底部tab绑定点击事件
     */
    private void bindTabClicks(final View view) {
        // Tapping the tab already shown acts on its fragment: home scrolls to the top, while find
        // and eldevel scroll to the top and refresh. Tapping another tab calls setCurrentItem, and
        // selectTab follows through the page listener.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.rl_rb_home:
                        //home tab页
                        if (viewPager.getCurrentItem() == 0) {
                            try {
                                ((CommandFragment) MainActivity.this.getTabFragment(0)).scrollToTop();
                            } catch (Exception e) {
                            }
                        } else {
                            viewPager.setCurrentItem(0, true);
                        }
                        break;
                    case R.id.rl_rb_find:
                        if (viewPager.getCurrentItem() == 1) {
                            try {
                                ((SampleVideoFragment) MainActivity.this.getTabFragment(1)).scrollToTopAndRefresh();
                            } catch (Exception e) {
                            }
                        } else {
                            viewPager.setCurrentItem(1, true);
                        }
                        break;
                    case R.id.rl_rb_eldevel:
                        if (viewPager.getCurrentItem() == 2) {
                            try {
                                ((NewFindFragment) MainActivity.this.getTabFragment(2)).scrollToTopAndRefresh();
                            } catch (Exception e) {
                            }
                        } else {
                            viewPager.setCurrentItem(2, true);
                        }
                        break;
                    case R.id.rl_rb_my:
                        // The my tab always switches without smooth scrolling and refreshes user
                        // info on every tap, even when it is already the current page.
                        viewPager.setCurrentItem(3, false);
                        ((MyFragment) MainActivity.this.getTabFragment(3)).refreshUserInfo();
                        break;
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 选择tab
     */
    private void selectTab(int index) {
        // Every tab except the selected one is hidden and deselected. The selected icon is shown
        // and its width animated from 0 to the active icon's measured width over 250 ms, with its
        // height set to the active icon's height on each frame. Before that icon has been laid
        // out, its measured width is 0, so the animation ends at width 0.
        for (int i = 0; i < tabIcons.length; i++) {
            if (i == index) {
                tabIcons[i].setVisibility(View.VISIBLE);
                tabTitles[i].setSelected(true);
                ValueAnimator valueAnimator = ValueAnimator.ofInt(0, tabIconsActive[i].getMeasuredWidth());
                // Copied to a final local so the anonymous listener can capture it.
                final int finalI = i;
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int curValue = (int) valueAnimator.getAnimatedValue();
                        tabIcons[finalI].getLayoutParams().width = curValue;
                        tabIcons[finalI].getLayoutParams().height = tabIconsActive[finalI].getMeasuredHeight();
                        tabIcons[finalI].requestLayout();
                    }
                });
                valueAnimator.setDuration(250);
                valueAnimator.start();
            } else {
                tabIcons[i].setVisibility(View.GONE);
                tabTitles[i].setSelected(false);
            }
        }
    }

    /**
     * Returns null when no adapter is set; callers cast the result to the fragment type that
     * matches the index.
     */
    private BaseFragment getTabFragment(int index) {
        return adapter != null ? (BaseFragment) adapter.getItem(index) : null;
    }

    /**
     * Jumps to page 0 without animation; the null check covers calls made before initView has
     * built the pager.
     */
    public void resetToHomeTab() {
        if (viewPager != null) {
            viewPager.setCurrentItem(0, false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the poll. Clearing the handler below also drops a pending delayed fetch, so no
        // request starts after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
