/*
 * Shows all tags in a three-column grid list, with a back button, a title bar that jumps the list
 * back to the top, and a right button that leads to the subscribed-tags screen. The grid is built
 * once in initRecyclerView. The adapter is created there and handed the list. When the user is not
 * logged in, the right button opens login with "continueFlag" set instead. A ContinueEvent asking
 * to continue then opens the subscribed-tags screen, but only while this activity is resumed and
 * registered on EventBus.
 */
package com.eldevel.yuntooapk.activity;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.event.ContinueEvent;
import com.eldevel.yuntooapk.activity.adapter.AllTagsPagerListAdapter;
import com.eldevel.yuntooapk.activity.login_regist.LoginActivity;
import com.eldevel.yuntooapk.base.BaseActivity;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.UiUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AllTagsActivity extends BaseActivity {

    /**
     * Created lazily in initRecyclerView; the span lookup may run before it exists, so it checks
     * for null.
     */
    private AllTagsPagerListAdapter tagsAdapter;
    private RecyclerView tagsList;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void initData() {

    }

    @Override
    protected View createContentView() {
        return UiUtils.inflateView(R.layout.activity_alltags);
    }

    @Override
    protected void initView() {
        initButtons();
        initRecyclerView();
        findViewById(R.id.titleNameLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Tapping the title area jumps straight to the first item without animation.
                    tagsList.scrollToPosition(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initRecyclerView() {
        // Guard makes the setup run at most once per activity; later calls leave the existing
        // layout manager and adapter untouched.
        if (tagsList == null) {
            tagsList = (RecyclerView) findViewById(R.id.tagsList);
            tagsList.invalidateItemDecorations();
            // Three spans per row. With 10 items, positions 0 and 9 take all 3 spans, and
            // positions 1 to 8 take one each, filling rows of three.
            GridLayoutManager mLayoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
            mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Header and last item span the full row
                    return (position == 0 || (tagsAdapter != null && position == tagsAdapter.getItemCount() - 1)) ? 3 : 1;
                }
            });
            tagsList.setLayoutManager(mLayoutManager);
            if (tagsAdapter == null) {
                tagsAdapter = new AllTagsPagerListAdapter();
            }
            tagsList.setAdapter(tagsAdapter);
            // The adapter gets the list only after it is attached as the list's adapter.
            tagsAdapter.setRecyclerView(tagsList);
        }
    }

    private void initButtons() {
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnimation();
            }
        });
        findViewById(R.id.rightButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isLoggedIn()) {
                    startActivity(new Intent(AllTagsActivity.this, MySubscribeTagsActivity.class));
                } else {
                    Intent intent = new Intent(AllTagsActivity.this, LoginActivity.class);
                    // This flag goes to the login screen; the onEvent handler below reacts to the
                    // ContinueEvent that may follow.
                    intent.putExtra("continueFlag", true);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the register in onResume, so events posted while paused never reach this
        // instance.
        EventBus.getDefault().unregister(AllTagsActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(AllTagsActivity.this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ContinueEvent event) {
        // A ContinueEvent whose shouldContinue is false is ignored.
        if (event.shouldContinue()) {
            startActivity(new Intent(this, MySubscribeTagsActivity.class));
        }
    }

}
