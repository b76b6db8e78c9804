package com.eldevel.yuntooapk.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.eldevel.yuntooapk.AppTestBase;
import com.eldevel.yuntooapk.activity.AccountHomeActivity_reverse;
import com.eldevel.yuntooapk.activity.DetailActivity_revise;
import com.eldevel.yuntooapk.activity.DialogActivity;
import com.eldevel.yuntooapk.activity.MainActivity;
import com.eldevel.yuntooapk.activity.MyMessageActivity;
import com.eldevel.yuntooapk.base.BaseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import cn.jpush.android.api.JPushInterface;

public class JPushReceiverTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The notification being opened: JPush's broadcast to the app's receiver. */
    private void open(String extra) {
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, extra));
        idle(100);
    }

    /** The next screen started, past MainActivity's start-up picture dialog. */
    private Intent started(Class<?> type, String key, String value) {
        Intent i = shadowOf(app).getNextStartedActivity();
        while (i.getComponent().getClassName().equals(DialogActivity.class.getName())) i = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        if (key != null) assertEquals(value, i.getStringExtra(key));
        return i;
    }

    @Test
    public void withoutMainActivityThePushStartsItAndItOpensThePage() throws Exception {
        // nothing on screen, as in a process that was just started for the push
        Field current = BaseActivity.class.getDeclaredField("currentActivity");
        current.setAccessible(true);
        current.set(null, null);
        open("{\"openpagetype\":\"user\",\"pushcontent\":\"3\",\"story_id\":\"\"}");
        Intent main = started(MainActivity.class, "openpagetype", "user");
        assertEquals("3", main.getStringExtra("pushcontent"));
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Robolectric.buildActivity(MainActivity.class, main).setup();
        started(AccountHomeActivity_reverse.class, "id", "3");
    }

    @Test
    public void withMainActivityRunningEachKindOfPushOpensItsPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> {
            Intent i = shadowOf(main).getNextStartedActivity();
            return i != null && i.getComponent().getClassName().equals(DialogActivity.class.getName());
        });
        open("{\"openpagetype\":\"message\",\"pushcontent\":\"\"}");
        started(MyMessageActivity.class, null, null);
        open("{\"openpagetype\":\"user\",\"pushcontent\":\"3\",\"story_id\":\"102\"}");
        started(DetailActivity_revise.class, "storyId", "102");
        open("{\"openpagetype\":\"user\",\"pushcontent\":\"3\"}");
        started(AccountHomeActivity_reverse.class, "id", "3");
        open("{\"openpagetype\":\"story\",\"pushcontent\":\"104\"}");
        started(DetailActivity_revise.class, "storyId", "104");
        open("{\"openpagetype\":\"detail\",\"pushcontent\":\"101\"}");
        started(DetailActivity_revise.class, "storyId", "101");
        // an unknown page, a story push without its id, or an extra that is not JSON open nothing
        open("{\"openpagetype\":\"topic\",\"pushcontent\":\"1\"}");
        open("{\"openpagetype\":\"story\",\"pushcontent\":\"\"}");
        open("not json");
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
