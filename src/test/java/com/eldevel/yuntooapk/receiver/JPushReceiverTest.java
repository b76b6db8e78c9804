/*
 * Checks where a tap on a JPush notification leads. open sends the notification-opened broadcast,
 * with the given extra JSON, to the app's own package; opened then pops started activities,
 * skipping DialogActivity, and asserts the class and one extra of the next one. With no
 * MainActivity running, the push starts MainActivity in a new task carrying openpagetype and
 * pushcontent, and MainActivity then opens the page. With MainActivity running, the page opens
 * directly, chosen by openpagetype and, for user pushes, by a non-empty story_id.
 */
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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

public class JPushReceiverTest extends AppTestBase {

    /**
     * The Robolectric application; its shadow records each started activity, and opened reads
     * those records in order.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The notification being opened: JPush's broadcast to the app's receiver. */
    private void open(String extra) {
        // setPackage limits the broadcast to this app's receivers.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, extra));
        // idle(100) lets the receiver run before the started activities are read.
        idle(100);
    }

    /** The next screen the app started, past MainActivity's start-up picture dialog, with this extra. */
    private Intent opened(Class<?> type, String key, String value) {
        // Each call consumes one recorded start, so opened calls must follow the order in which
        // screens were started.
        Intent i = shadowOf(app).getNextStartedActivity();
        while (i.getComponent().getClassName().equals(DialogActivity.class.getName())) i = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        // A null key skips the extra check, for pages opened without one.
        if (key != null) assertEquals(value, i.getStringExtra(key));
        return i;
    }

    @Test
    public void withoutMainActivityThePushStartsItAndItOpensThePage() {
        // nothing on screen, as in a process that was just started for the push
        open("{\"openpagetype\":\"user\",\"pushcontent\":\"3\",\"story_id\":\"\"}");
        Intent main = opened(MainActivity.class, "openpagetype", "user");
        assertEquals("3", main.getStringExtra("pushcontent"));
        // The start comes from a receiver, not an activity, so Android needs
        // FLAG_ACTIVITY_NEW_TASK on it.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Building MainActivity with that intent takes the place of the system launching it, and
        // it then opens the page named in the extras.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        // The empty story_id leads to the user's page, with pushcontent as the id.
        opened(AccountHomeActivity_reverse.class, "id", "3");
    }

    @Test
    public void withMainActivityRunningEachKindOfPushOpensItsPage() {
        // MainActivity is put on screen first, so pushes open their pages straight away.
        openMain();
        open("{\"openpagetype\":\"message\",\"pushcontent\":\"\"}");
        opened(MyMessageActivity.class, null, null);
        // A user push with a story_id opens that story; the next one, without story_id, opens the
        // account home.
        open("{\"openpagetype\":\"user\",\"pushcontent\":\"3\",\"story_id\":\"102\"}");
        opened(DetailActivity_revise.class, "storyId", "102");
        open("{\"openpagetype\":\"user\",\"pushcontent\":\"3\"}");
        opened(AccountHomeActivity_reverse.class, "id", "3");
        // "story" and "detail" both open DetailActivity_revise, with pushcontent as storyId.
        open("{\"openpagetype\":\"story\",\"pushcontent\":\"104\"}");
        opened(DetailActivity_revise.class, "storyId", "104");
        open("{\"openpagetype\":\"detail\",\"pushcontent\":\"101\"}");
        opened(DetailActivity_revise.class, "storyId", "101");
        // an unknown page, a story push without its id, or an extra that is not JSON open nothing
        open("{\"openpagetype\":\"topic\",\"pushcontent\":\"1\"}");
        open("{\"openpagetype\":\"story\",\"pushcontent\":\"\"}");
        open("not json");
        // None of the last three pushes recorded a start.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
