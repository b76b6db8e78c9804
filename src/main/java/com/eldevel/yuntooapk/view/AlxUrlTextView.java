/*
 * Turns web addresses in the text into spans through the auto-link mask. On finger up it maps the
 * touch point to a character offset and runs the link found there itself, before TextView's own
 * handling.
 */
package com.eldevel.yuntooapk.view;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A TextView whose web addresses become links that open on a tap, also while the text is
 * selectable (where TextView itself would only move the selection).
 */
public class AlxUrlTextView extends TextView {

    public AlxUrlTextView(Context context) {
        this(context, null);
    }

    public AlxUrlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAutoLinkMask(Linkify.WEB_URLS);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getText() instanceof Spanned && getLayout() != null) {
            Layout layout = getLayout();
            // Touch coordinates become layout coordinates by removing the padding and adding the
            // scroll.
            int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
            int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
            int line = layout.getLineForVertical(y);
            int offset = layout.getOffsetForHorizontal(line, x);
            ClickableSpan[] links = ((Spanned) getText()).getSpans(offset, offset, ClickableSpan.class);
            // getOffsetForHorizontal returns the line's last offset for a touch to the right of
            // the text, so taps beyond the line's end are excluded and do not open a link that
            // ends the line.
            if (links.length > 0 && x <= layout.getLineRight(line)) {
                links[0].onClick(this);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
