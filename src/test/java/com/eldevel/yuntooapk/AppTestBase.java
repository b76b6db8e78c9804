package com.eldevel.yuntooapk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldevel.yuntooapk.activity.AccountHomeActivity_reverse;
import com.eldevel.yuntooapk.activity.DetailActivity_revise;
import com.eldevel.yuntooapk.activity.DialogActivity;
import com.eldevel.yuntooapk.activity.MainActivity;
import com.eldevel.yuntooapk.activity.SearchActivity;
import com.eldevel.yuntooapk.activity.VersionUpdateService;
import com.eldevel.yuntooapk.activity.adapter.DetailAdapter;
import com.eldevel.yuntooapk.activity.fragment.mainfragment.MyFragment;
import com.eldevel.yuntooapk.activity.login_regist.LoginByEmailActivity;
import com.eldevel.yuntooapk.base.BaseActivity;
import com.eldevel.yuntooapk.base.BaseApplication;
import com.eldevel.yuntooapk.base.BaseFragment;
import com.eldevel.yuntooapk.bean.UserInfo;
import com.eldevel.yuntooapk.server.ApiServer;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.ShareUtil;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.utils.http.core.ImageLoader;
import com.eldevel.yuntooapk.view.CommentEditPopView;
import com.eldevel.yuntooapk.view.ImagePopView;
import com.eldevel.yuntooapk.view.SearchPopView;
import com.eldevel.yuntooapk.view.SharePopView;
import com.umeng.fb.FeedbackAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's Robolectric tests: the backend replacement runs on one loopback port for the
 * whole run (the app keeps URLs built from AppConfig.BASE_URL in static fields), with fresh seed
 * data for every test; after each test the app's once-per-process state is cleared, as a new
 * process would have it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    private static int port;
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(port);
        port = new java.net.URL(server.baseUrl()).getPort();
        AppConfig.BASE_URL = server.baseUrl();
    }

    @After
    public void endProcess() throws Exception {
        server.stop();
        setStatic(BaseApplication.class, "initialized", false);
        setStatic(BaseApplication.class, "userInfo", null);
        setStatic(BaseApplication.class, "imageList", null);
        setStatic(BaseApplication.class, "appClosed", false);
        setStatic(BaseApplication.class, "currentDate", null);
        setStatic(UserInfo.class, "userInfo", null);
        setStatic(ImageLoader.class, "requestQueue", null);
        setStatic(AppUtils.class, "prefs", null);
        setStatic(VersionUpdateService.class, "instance", null);
        setStatic(BaseActivity.class, "currentActivity", null);
        setStatic(MainActivity.class, "dialogPending", false);
        setStatic(MainActivity.class, "dialogBean", null);
        setStatic(DialogActivity.class, "instance", null);
        setStatic(DetailActivity_revise.class, "isTopic", false);
        setStatic(DetailActivity_revise.class, "savedPosition", -1);
        setStatic(DetailAdapter.class, "playingVideoView", null);
        setStatic(UiUtils.class, "toast", null);
        setStatic(UiUtils.class, "toastTextView", null);
        setStatic(FeedbackAgent.class, "defaultConversation", null);
        // the popups keep their window and views, made in the activity on top at their first show
        for (Class<?> c : new Class<?>[]{SearchPopView.class, SharePopView.class, CommentEditPopView.class, ImagePopView.class, ShareUtil.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()) {
                    setStatic(c, f.getName(), null);
                }
            }
        }
        // the platform accounts the ShareSDK stand-in signs in with
        for (String key : System.getProperties().stringPropertyNames()) if (key.startsWith("sharesdk.")) System.clearProperty(key);
    }

    protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main looper (and its delayed tasks) until the condition holds, for at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Moves the clock on in steps of 250 ms; a paused choreographer (ShadowChoreographer.setPaused) draws a frame at each. */
    public static void runClock(long millis) {
        for (long t = 0; t < millis; t += 250) idle(250);
    }

    /** The text of the last toast; the app shows its toasts in a TextView of its own. */
    public static String lastToast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        return toast.getView() instanceof TextView ? ((TextView) toast.getView()).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper until the last toast shows this text. */
    public static void waitForToast(String text) {
        try {
            waitFor(() -> text.equals(lastToast()));
        } catch (AssertionError timedOut) {
            assertEquals(text, lastToast());
        }
    }

    /** All visible text under a view, one piece per line. */
    public static String textOf(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb, false);
        return sb.toString();
    }

    /** The text a person sees: as textOf, less what lies off the screen. */
    public static String screenTextOf(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb, true);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb, boolean onScreen) {
        if (v.getVisibility() != View.VISIBLE || onScreen && !v.getGlobalVisibleRect(new android.graphics.Rect())) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb, onScreen);
        }
    }

    /** The text of the TextView (or field) with this id. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the TextView (or field) with this id under a view. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Types into the field with this id, in place of what it held. */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The view that takes a tap on this text: the TextView showing it, or its nearest parent with a click listener. */
    public static View clickableWithText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            View v = root;
            while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
            return v;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = clickableWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A finger's tap on the word a person sees on the screen, dispatched from the window at the word's middle. */
    public static void tapText(Activity activity, String text) {
        View decor = activity.getWindow().getDecorView();
        View word = shownText(decor, text);
        int[] at = new int[2];
        word.getLocationInWindow(at);
        float x = at[0] + word.getWidth() / 2f, y = at[1] + word.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(50);
    }

    private static View shownText(View v, String text) {
        if (!v.isShown() || v.getWidth() == 0) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shownText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The row of the index-th item of a list whose adapter puts a head view first (as the app's do), scrolled into view. */
    public static View row(RecyclerView list, int index) {
        list.scrollToPosition(index + 1);
        waitFor(() -> list.findViewHolderForAdapterPosition(index + 1) != null);
        return list.findViewHolderForAdapterPosition(index + 1).itemView;
    }

    /** Scrolls the list to its last row, where the app asks for the next page, until the list holds this many rows. */
    public static void scrollToEndUntil(RecyclerView list, int itemCount) {
        waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return list.getAdapter().getItemCount() == itemCount;
        });
    }

    /** A finger pulling the view down by 300 px. */
    public static void pullDown(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 400; y += 20) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    /** The Intent of the next activity the app started (they are taken in order), which must be of this type. */
    public static Intent started(Class<? extends Activity> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null || !intent.getComponent().getClassName().equals(type.getName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return intent;
    }

    /** Runs the main looper until the app starts an activity, which must be of this type; its Intent. */
    public static Intent waitForStart(Class<? extends Activity> type) {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return started(type);
    }

    /** The activity the app started next, created and resumed. */
    public static <T extends Activity> T next(Class<T> type) {
        return Robolectric.buildActivity(type, started(type)).setup().get();
    }

    /** The last broadcast the app sent with this action. */
    public static Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) if (action.equals(sent.get(i).getAction())) return sent.get(i);
        return null;
    }

    /** The text on the clipboard ("" when it holds none). */
    public static String clipboardText() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.hasText() ? clipboard.getText().toString() : "";
    }

    /** The popup window shown last. */
    public static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** MainActivity as the splash opens it, once it has started its start-up picture dialog (taken off the started list). */
    public static MainActivity openMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForStart(DialogActivity.class);
        return main;
    }

    /** The list of MainActivity's home (0) or video (1) tab, once made; the video tab is opened by a tap. */
    public static RecyclerView feedList(MainActivity main, int tab) {
        if (tab == 1) main.findViewById(R.id.rl_rb_find).performClick();
        BaseFragment page = BaseApplication.getPrimaryFragments().get(tab);
        waitFor(() -> page.getRecyclerView() != null);
        return page.getRecyclerView();
    }

    /** The view of MainActivity's "my" tab. */
    public static View myPage(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof MyFragment) return f.getView();
        throw new AssertionError("no my page");
    }

    /** SearchActivity as the app opens it for a keyword, on the page of pagerIndex (null: the app's default). */
    public static SearchActivity openSearch(String key, String pagerIndex) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("key", key);
        if (pagerIndex != null) intent.putExtra("pagerIndex", pagerIndex);
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    /** The result list of a search whose adapter is of this type (images, stories or users). */
    public static RecyclerView searchPage(SearchActivity search, Class<?> adapterType) {
        ViewGroup pager = (ViewGroup) search.findViewById(R.id.searchResultVP);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page instanceof RecyclerView && adapterType.isInstance(((RecyclerView) page).getAdapter())) return (RecyclerView) page;
        }
        throw new AssertionError("no page for " + adapterType.getSimpleName());
    }

    /** A user's page as the search results and the follow list open it (id, name, cover). */
    public static ActivityController<AccountHomeActivity_reverse> openUserPage(int userId, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountHomeActivity_reverse.class)
                .putExtra("id", "" + userId).putExtra("name", name).putExtra("cover", "");
        return Robolectric.buildActivity(AccountHomeActivity_reverse.class, intent).setup();
    }

    /** The extras a feed card passes to the story page (ChoiceRecommentListAdapter). */
    protected Intent storyPageIntent(int storyId, String storyIdList) {
        return new Intent().putExtra("storyId", "" + storyId).putExtra("storyTitle", server.store().story(storyId).title)
                .putExtra("userNickname", "").putExtra("isStoryList", true).putExtra("storyIdList", storyIdList)
                .putExtra("limit", 10).putExtra("style", "1");
    }

    /** The text of every row of the story page, scrolling through it, which ends back at the top. */
    public static String storyText(DetailActivity_revise det) {
        RecyclerView list = (RecyclerView) det.findViewById(R.id.detailList);
        LinearLayoutManager lm = (LinearLayoutManager) list.getLayoutManager();
        StringBuilder sb = new StringBuilder();
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            lm.scrollToPositionWithOffset(p, 0);
            idle(20);
            View v = lm.findViewByPosition(p);
            if (v != null) sb.append(textOf(v));
        }
        lm.scrollToPositionWithOffset(0, 0);
        idle(20);
        return sb.toString();
    }

    /** The story page's bottom row (tags, author, comments, recommended stories), scrolled to the top of the screen. */
    public static View bottomRow(DetailActivity_revise det) {
        RecyclerView list = (RecyclerView) det.findViewById(R.id.detailList);
        waitFor(() -> list.getAdapter().getItemCount() > 3);                     // the story has come
        int p = list.getAdapter().getItemCount() - 3;
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(p, 0);
        waitFor(() -> list.getLayoutManager().findViewByPosition(p) != null);
        return list.getLayoutManager().findViewByPosition(p);
    }

    /** Logs in through the app's own email/phone + password screen (seed user 1 by default). */
    public static void login(String account, String password) {
        LoginByEmailActivity login = Robolectric.buildActivity(LoginByEmailActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText(account);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
        waitFor(AppUtils::isLoggedIn);
    }

    public static void login() {
        login("linxh@demo.cn", "yuntoo123");
    }
}
