/*
 * Hosts a feedback fragment for the conversation whose id comes in the "conversation_id" intent
 * extra, adding it to the container view when the view is built.
 */
package com.eldevel.yuntooapk.activity;

import android.view.View;

import com.umeng.fb.fragment.FeedbackFragment;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.base.BaseActivity;
import com.eldevel.yuntooapk.utils.UiUtils;

public class SuggestActivity extends BaseActivity {
    private FeedbackFragment feedbackFragment;

    @Override
    protected void initData() {

    }

    @Override
    protected View createContentView() {
        return UiUtils.inflateView(R.layout.activity_suggest);
    }

    @Override
    protected void initView() {
        feedbackFragment = FeedbackFragment.newInstance(getIntent().getStringExtra("conversation_id"));
        getSupportFragmentManager().beginTransaction().add(R.id.container, feedbackFragment).commit();
    }
}
