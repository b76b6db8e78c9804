/*
 * Shows the terms-of-service layout under a title bar. The bar's back button closes the screen
 * with an animation, and its right button is hidden.
 */
package com.eldevel.yuntooapk.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.base.BaseActivity;
import com.eldevel.yuntooapk.utils.UiUtils;

public class TermActivity extends BaseActivity {
    @Override
    protected void initData() {

    }

    @Override
    protected View createContentView() {
        return UiUtils.inflateView(R.layout.activity_term);
    }

    @Override
    protected void initView() {
        ImageView backButton = (ImageView) findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnimation();
            }
        });
        backButton.setImageResource(R.drawable.icon_back);

        View shareButton = findViewById(R.id.rightButton);
        shareButton.setVisibility(View.GONE);

        TextView title = (TextView) findViewById(R.id.titleName);
        // The title is set in code, while the body comes from activity_term.
        title.setText("服务条款");
    }
}
