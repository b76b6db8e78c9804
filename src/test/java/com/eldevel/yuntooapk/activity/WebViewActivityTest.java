/*
 * Checks that WebViewActivity loads the URL carried as the Intent action, enables JavaScript,
 * takes its title from the "title" extra when "isstory" is set or from the page's received title
 * otherwise, keeps followed links in the same WebView, and finishes on the back button. Two
 * activities are built from one base Intent, the first from a copy with extras added.
 */
package com.eldevel.yuntooapk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.eldevel.yuntooapk.AppTestBase;
import com.eldevel.yuntooapk.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** WebViewActivity loads the URL its callers put in the Intent action (as the feed cards do). */
public class WebViewActivityTest extends AppTestBase {

    @Test
    public void thePageOfTheIntentActionLoadsWithItsTitleAndLinksStayInTheView() {
        String url = server.baseUrl() + "page/activity/2017-spring";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).setAction(url);
        WebViewActivity story = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(intent).putExtra("isstory", true).putExtra("title", "春季艺术节活动报名")).setup().get();
        WebView view = (WebView) story.findViewById(R.id.webView);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled());
        assertEquals("春季艺术节活动报名", text(story, R.id.webTextTitle));
        String link = server.baseUrl() + "page/activity/2017-spring/rules";
        // Returning true means the client handled the link itself; the next assertion shows it
        // loaded in this same WebView.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link));
        assertEquals(link, shadowOf(view).getLastLoadedUrl());
        story.findViewById(R.id.backButton).performClick();
        assertTrue(story.isFinishing());

        // without the story flag the page's own title is shown
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView pageView = (WebView) page.findViewById(R.id.webView);
        assertEquals(url, shadowOf(pageView).getLastLoadedUrl());
        // Calling the chrome client by hand plays the page's title arriving; the title bar then
        // shows it.
        shadowOf(pageView).getWebChromeClient().onReceivedTitle(pageView, "2017 春季艺术节");
        assertEquals("2017 春季艺术节", text(page, R.id.webTextTitle));
    }
}
