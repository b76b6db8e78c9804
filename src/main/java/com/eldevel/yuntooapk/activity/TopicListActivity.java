/*
 * Shows a plain list of topics through TopicListAdapter under a title bar. The bar's back button
 * closes the screen with an animation, and its right button is hidden.
 */
package com.eldevel.yuntooapk.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.adapter.TopicListAdapter;
import com.eldevel.yuntooapk.base.BaseActivity;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.view.RecyclerViewUtils;

public class TopicListActivity extends BaseActivity {
    private RecyclerView listView;
    private TopicListAdapter adapter;

    @Override
    protected void initData() {

    }

    @Override
    protected View createContentView() {
        return UiUtils.inflateView(R.layout.activity_list);
    }

    @Override
    protected void initView() {
        // Title bar first, then the list; the two steps touch separate views.
        initTitleBar();

        initList();
    }

    private void initList() {
        listView = (RecyclerView) findViewById(R.id.list);
        // This screen has no pull-to-refresh layout, so the adapter gets none.
        adapter = new TopicListAdapter(null);
        RecyclerViewUtils.initRecyclerView(listView, adapter);
    }

    private void initTitleBar() {
        View backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnimation();
            }
        });

        View shareButton = findViewById(R.id.rightButton);
        // Hidden, so only the back button is active in the bar.
        shareButton.setVisibility(View.GONE);

        TextView title = (TextView) findViewById(R.id.titleName);
        title.setText("专题");
    }
}
