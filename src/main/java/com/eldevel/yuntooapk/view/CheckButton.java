/*
 * Checkbox-style control that inflates checklayout into itself. A click on the control toggles
 * selection, while the termButton child opens TermActivity instead. Selection is mirrored onto
 * checkView, and isSelected reports true only when both this view and checkView are selected.
 */
package com.eldevel.yuntooapk.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.TermActivity;
import com.eldevel.yuntooapk.utils.UiUtils;

public class CheckButton extends FrameLayout {
    private View checkView;

    private Context context;

    public CheckButton(Context context) {
        super(context);
        initView(context);
    }

    public CheckButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CheckButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        this.context = context;
        // inflate returns this root view, so the toggle listener is set on the whole control
        // rather than on a child.
        inflate(context, R.layout.checklayout,this).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSelectState();
            }
        });
        checkView = findViewById(R.id.checkView);
        findViewById(R.id.termButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.startActivity(TermActivity.class, new Intent());
            }
        });
    }

    /**
     * The toggle reads checkView's state rather than this view's, and setSelected then writes both
     * so they stay in step.
     */
    public void changeSelectState(){
        setSelected(!checkView.isSelected());
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        checkView.setSelected(selected);
    }

    @Override
    public boolean isSelected() {
        // Both flags must be set. Because setSelected writes both, they normally agree, but a
        // state set on only one of them reads as unselected.
        return super.isSelected() && checkView.isSelected();
    }
}
