/*
 * Shows the exhibition list: a toolbar titled 展览 with a back button, and a RecyclerView backed by
 * ExhibitListAdapter. While the screen is resumed, it listens on the default EventBus for
 * CommentCountEvent and asks the adapter to scroll to each event's position.
 */
package com.eldevel.yuntooapk.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.adapter.ExhibitListAdapter;
import com.eldevel.yuntooapk.base.BaseActivity;
import com.eldevel.yuntooapk.event.CommentCountEvent;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.view.RecyclerViewUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExhibitListActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private ExhibitListAdapter adapter;

    @Override
    protected void initData() {

    }

    @Override
    protected View createContentView() {
        View view = UiUtils.inflateView(R.layout.activity_list);

        return view;
    }

    @Override
    protected void initView() {

        initToolbar();

        initRecyclerView();

    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.list);

        adapter = new ExhibitListAdapter();

        // Layout setup and adapter attachment are left to RecyclerViewUtils.
        RecyclerViewUtils.initRecyclerView(recyclerView, adapter);
    }

    private void initToolbar() {
        View backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnimation();
            }
        });

        View rightButton = findViewById(R.id.rightButton);
        // The right-hand toolbar button has no use on this screen.
        rightButton.setVisibility(View.GONE);

        TextView titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText("展览");
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Paired with unregister in onPause, so events arrive only while the screen is in the
        // foreground and registration never happens twice in a row.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);

    }

    /**
     * Delivered on the main thread, so the adapter can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommentCountEvent event) {
        int pageIndex = event.getPosition();
        Logger.debug("当前接收标签");

        adapter.scrollToNext(pageIndex);

    }
}
