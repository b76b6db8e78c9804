/*
 * Checks the home feed's search popup against the test server's hot words, taking one PopupWindow
 * through a fixed order of steps. Every search must start SearchActivity with the keyword as the
 * extra "key" and dismiss the popup. A blank keyword or the close button must start nothing.
 */
package com.eldevel.yuntooapk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.eldevel.yuntooapk.AppTestBase;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.MainActivity;
import com.eldevel.yuntooapk.activity.SearchActivity;
import com.eldevel.yuntooapk.base.BaseApplication;

import org.junit.Test;

/** the quick search popup with the server's hot words (the search icon of the home feed). */
public class SearchPopViewTest extends AppTestBase {

    @Test
    public void popupListsHotWordsIgnoresAnEmptyKeywordAndSearchesATypedKeywordOrAWord() {
        MainActivity main = openMain();
        View searchIcon = BaseApplication.getPrimaryFragments().get(0).getView().findViewById(R.id.backButton);

        searchIcon.performClick();
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        ListView words = (ListView) content.findViewById(R.id.searchList);
        // Rows arrive after the popup shows, so the test waits until the adapter holds as many
        // rows as the server's hot_words before reading any row.
        waitFor(() -> words.getAdapter().getCount() == server.store().hot_words.size());
        assertEquals("莫奈", word(words, 0));
        assertEquals("城市夜景", word(words, 2));

        EditText key = (EditText) content.findViewById(R.id.popwSearchText);
        // Spaces alone must count as no keyword: neither the search button nor the IME search
        // action starts an activity, and the popup stays open.
        key.setText("   ");
        content.findViewById(R.id.searchButton).performClick();
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(popup.isShowing());

        key.setText("梵高");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("梵高", started(SearchActivity.class).getStringExtra("key"));
        assertFalse(popup.isShowing());

        searchIcon.performClick();
        // The popup reference from the first open is shown again, so the popup is reused, and the
        // keyword typed earlier has been cleared from its input.
        assertTrue(popup.isShowing());
        assertEquals("", key.getText().toString());
        // Position and id 2 pick the third row, the same word checked right after the list filled.
        words.performItemClick(words.getAdapter().getView(2, null, words), 2, 2);
        assertEquals("城市夜景", started(SearchActivity.class).getStringExtra("key"));
        assertFalse(popup.isShowing());

        searchIcon.performClick();
        content.findViewById(R.id.searchClose).performClick();
        assertFalse(popup.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Renders a fresh row view with nothing to recycle and reads its R.id.text child.
     */
    private static String word(ListView words, int i) {
        return text(words.getAdapter().getView(i, null, words), R.id.text);
    }
}
