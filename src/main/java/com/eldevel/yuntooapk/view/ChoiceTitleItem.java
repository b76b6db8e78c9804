/*
 * Wraps a single YT_TextView inflated from item_choice_titletag and forwards text, color and size
 * to it. Each setter does nothing if that text view was not found in the layout.
 */
package com.eldevel.yuntooapk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

import com.eldevel.yuntooapk.R;

public class ChoiceTitleItem extends FrameLayout {
    private YT_TextView mItemText;

    boolean isShowLeft = true;

    public ChoiceTitleItem(Context context) {
        super(context);
        initView(context);
    }

    public ChoiceTitleItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ChoiceTitleItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context){
         inflate(context, R.layout.item_choice_titletag,this);
         mItemText = (YT_TextView) findViewById(R.id.itemText);
    }

    public void setText(CharSequence text){
        if (mItemText!=null){
            mItemText.setText(text);
        }
    }

    public void setTextColor(int color){
        if (mItemText!=null)
        mItemText.setTextColor(color);
    }

    /**
     * COMPLEX_UNIT_DIP treats the size as dp; for example, 14 gives 14 dp, and unlike the default
     * sp unit this ignores the user's font-scale setting.
     */
    public void setTextSize(float size){
        if (mItemText!=null)
        mItemText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,size);

    }
}
