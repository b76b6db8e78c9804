package com.eldevel.yuntooapk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldevel.yuntooapk.AppTestBase;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.DialogActivity;
import com.eldevel.yuntooapk.activity.MainActivity;
import com.eldevel.yuntooapk.activity.SearchActivity;
import com.eldevel.yuntooapk.base.BaseApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J6: the quick search popup with the server's hot words (the search icon of the home feed). */
public class SearchPopViewTest extends AppTestBase {

    private MainActivity main;

    @Test
    public void popupListsHotWordsIgnoresAnEmptyKeywordAndSearchesATypedKeywordOrAWord() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> {
            Intent i = shadowOf(main).peekNextStartedActivity();
            return i != null && i.getComponent().getClassName().equals(DialogActivity.class.getName());
        });
        shadowOf(main).getNextStartedActivity();
        View searchIcon = BaseApplication.getPrimaryFragments().get(0).getView().findViewById(R.id.backButton);

        searchIcon.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        ListView words = (ListView) content.findViewById(R.id.searchList);
        waitFor(() -> words.getAdapter().getCount() == server.store().hot_words.size());
        assertEquals("莫奈", word(words, 0));
        assertEquals("城市夜景", word(words, 2));

        EditText key = (EditText) content.findViewById(R.id.popwSearchText);
        key.setText("   ");
        content.findViewById(R.id.searchButton).performClick();
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(popup.isShowing());

        key.setText("梵高");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("梵高", searched());
        assertFalse(popup.isShowing());

        searchIcon.performClick();
        assertTrue(popup.isShowing());
        assertEquals("", key.getText().toString());
        words.performItemClick(words.getAdapter().getView(2, null, words), 2, 2);
        assertEquals("城市夜景", searched());
        assertFalse(popup.isShowing());

        searchIcon.performClick();
        content.findViewById(R.id.searchClose).performClick();
        assertFalse(popup.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private static String word(ListView words, int i) {
        return ((TextView) words.getAdapter().getView(i, null, words).findViewById(R.id.text)).getText().toString();
    }

    private String searched() {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("key");
    }
}
