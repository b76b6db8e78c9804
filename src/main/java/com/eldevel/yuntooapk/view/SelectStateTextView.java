/*
 * Wraps a single TextView, inflated from a grid-item layout into this FrameLayout, and exposes its
 * text and selected state. changeTVState reads the current selected flag and writes its opposite.
 */
package com.eldevel.yuntooapk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eldevel.yuntooapk.R;

public class SelectStateTextView extends FrameLayout {

    private Context context;
    private TextView textView;

    public SelectStateTextView(Context context) {
        super(context);
        initView(context);
    }

    public SelectStateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SelectStateTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Every constructor funnels here. Inflate attaches the layout to this frame, so the
     * findViewById lookup works only after it, and textView is null if the layout has no view with
     * that id.
     */
    private void initView(Context context) {
        this.context = context;
        View.inflate(context,R.layout.item_findarts_griditem, this);
        textView = (TextView) findViewById(R.id.itemFindArtsHeadGridItem);
    }

    public void setTVText(String text) {
        textView.setText(text);
    }

    public void setTVSelected(boolean isSelected) {
        textView.setSelected(isSelected);
    }

    public boolean isTVSelected() {
        return textView.isSelected();
    }

    public void changeTVState() {
        setTVSelected(!isTVSelected());
    }

    public TextView getTextView() {
        return textView;
    }
}
