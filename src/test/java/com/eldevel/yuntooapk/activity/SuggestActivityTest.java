/*
 * Tests the feedback screen SuggestActivity as opened from SettingActivity's suggestion view.
 * openFeedback clicks that view and takes the next started activity. form waits for the fragment
 * in R.id.container and returns its view, whose children are read by index 0 to 3. The tests check
 * that the intent's conversation id is FeedbackAgent's default conversation, that sending moves
 * the text into the message list and empties the input, and that sent messages are listed again on
 * reopening and after a process restart.
 */
package com.eldevel.yuntooapk.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.eldevel.yuntooapk.AppTestBase;
import com.eldevel.yuntooapk.R;
import com.umeng.fb.FeedbackAgent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SuggestActivityTest extends AppTestBase {

    @Test
    public void feedbackOpensWithTheWelcomeTextAndTakesAMessage() {
        SuggestActivity suggest = openFeedback();
        assertEquals(new FeedbackAgent(suggest).getDefaultConversation().getId(), suggest.getIntent().getStringExtra("conversation_id"));
        ViewGroup form = form(suggest);
        assertEquals("请尽量吐槽吧！！！", ((TextView) form.getChildAt(0)).getText().toString());
        ((EditText) form.getChildAt(2)).setText("希望能按标签筛选图片");
        form.getChildAt(3).performClick();
        // Each sent message appears in child 1 followed by a newline, and the input child is
        // emptied.
        assertEquals("希望能按标签筛选图片\n", ((TextView) form.getChildAt(1)).getText().toString());
        assertEquals("", ((EditText) form.getChildAt(2)).getText().toString());
    }

    @Test
    public void aSentMessageIsListedWhenTheFormOpensAgainAlsoInANewProcess() throws Exception {
        SuggestActivity suggest = openFeedback();
        ((EditText) form(suggest).getChildAt(2)).setText("希望能按标签筛选图片");
        form(suggest).getChildAt(3).performClick();
        suggest.finish();
        assertEquals("希望能按标签筛选图片\n", ((TextView) form(openFeedback()).getChildAt(1)).getText().toString());
        // After endProcess and startServer, a new feedback screen must still list the message.
        endProcess();
        startServer();
        assertEquals("希望能按标签筛选图片\n", ((TextView) form(openFeedback()).getChildAt(1)).getText().toString());
    }

    /** The feedback screen as the settings open it. */
    private static SuggestActivity openFeedback() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, new Intent().putExtra("userNickname", "林小画")).setup().get();
        setting.findViewById(R.id.suggestion).performClick();
        return next(SuggestActivity.class);
    }

    /** The stand-in's form: welcome text, the messages sent, the input and the send button. */
    private static ViewGroup form(SuggestActivity suggest) {
        // The fragment is looked up again after the wait instead of being kept from the condition.
        waitFor(() -> suggest.getSupportFragmentManager().findFragmentById(R.id.container) != null);
        return (ViewGroup) suggest.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }
}
