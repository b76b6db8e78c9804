/*
 * Shows a static about screen. The shared title bar gets a back arrow that closes the screen with
 * the base class's exit animation, its right-hand button is hidden, and one button opens
 * TermActivity.
 */
package com.eldevel.yuntooapk.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.base.BaseActivity;
import com.eldevel.yuntooapk.utils.UiUtils;

public class AboutActivity extends BaseActivity {
    @Override
    protected void initData() {

    }

    @Override
    protected View createContentView() {
        return UiUtils.inflateView(R.layout.activity_about);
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
        // GONE rather than INVISIBLE, so the hidden right button takes up no space in the title
        // bar.
        findViewById(R.id.rightButton).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.titleName)).setText("关于Acme传媒");
        // A plain startActivity, so TermActivity opens on top of this screen and back returns
        // here.
        findViewById(R.id.about_termButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AboutActivity.this, TermActivity.class));
            }
        });
    }
}
