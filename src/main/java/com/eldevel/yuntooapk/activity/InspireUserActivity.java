/*
 * Lists users from an InspireUserListBean passed as the "inspireList" parcelable extra, along with
 * a "storyId" string extra, in a RecyclerView. initData reads the extras. initView sets up the
 * toolbar with the count hidden, then creates InspireUserListAdapter. The adapter's Continuable
 * callback reports a "count", which shows or hides the bracketed count beside the title.
 */
package com.eldevel.yuntooapk.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.adapter.InspireUserListAdapter;
import com.eldevel.yuntooapk.base.BaseActivity;
import com.eldevel.yuntooapk.base.Continuable;
import com.eldevel.yuntooapk.bean.DetailInfoBean;
import com.eldevel.yuntooapk.bean.InspireUserListBean;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.view.RecyclerViewUtils;

import java.util.List;
import java.util.Map;

public class InspireUserActivity extends BaseActivity {

    private List<DetailInfoBean.DataEntity.InspiredUserListEntity> inspiredUsers;

    private InspireUserListAdapter adapter;

    private RecyclerView recyclerView;

    private String storyId;

    private TextView countView;

    @Override
    protected void initData() {

        // Any failure, such as a missing extra leaving listBean null, is only logged;
        // inspiredUsers and storyId then stay null when handed to the adapter.
        try {
            Intent intent = getIntent();
            InspireUserListBean listBean = intent.getParcelableExtra("inspireList");
            inspiredUsers = listBean.getImageList();
            storyId= intent.getStringExtra("storyId"); //传递过来的storyId
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected View createContentView() {
        return UiUtils.inflateView(R.layout.activity_subscribe_arts);
    }

    @Override
    protected void initView() {

        initViews();

        recyclerView = (RecyclerView) findViewById(R.id.subscribeList);

        // The callback receives a map from the adapter, and only its "count" entry is read.
        adapter = new InspireUserListAdapter(inspiredUsers, storyId, new Continuable() {
            @Override
            public void continueRunnable(Map<String, String> paramMap) {

                countView = (TextView) findViewById(R.id.titleCount);

                String count = paramMap.get("count");
                // Example: a count of "12" is shown with both brackets, while null, "" or "0" hide
                // all three views.
                if (!TextUtils.isEmpty(count) && !count.equals("0")) {
                    countView.setText(count);

                    setCountVisibility(View.VISIBLE);

                } else {
                    setCountVisibility(View.GONE);

                }
            }
        });

        RecyclerViewUtils.initRecyclerView(recyclerView, adapter);

    }

    private void initViews() {
        ImageView backButton = (ImageView) findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnimation();
            }
        });
        backButton.setImageResource(R.drawable.icon_back);

        View rightButton = findViewById(R.id.rightButton);
        rightButton.setVisibility(View.GONE);

        TextView titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText(getString(R.string.inspireUserList));

        // The count starts hidden until the adapter reports a non-zero value.
        setCountVisibility(View.GONE);
    }

    /**
     * Switches the two bracket views and the count view together, so they never show apart.
     */
    private void setCountVisibility(int visibility) {
        View leftBracket = findViewById(R.id.leftBracket);
        View rightBracket = findViewById(R.id.rightBracket);
        leftBracket.setVisibility(visibility);
        findViewById(R.id.titleCount).setVisibility(visibility);
        rightBracket.setVisibility(visibility);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


}
