/*
 * Shows one user's home page as a list. initData reads the user id, name and cover from the
 * launching intent into a parameter map, and initView hands that map and the id to
 * AcountHomeAdapter, which fills the RecyclerView. The title bar's right button builds a share
 * title and page link from the same fields and opens SharePopView. On destroy, the adapter's
 * subscription flag and the user id are broadcast under the ACCOUNT_SUBSCRIBE_STATE action.
 */
package com.eldevel.yuntooapk.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.adapter.AcountHomeAdapter;
import com.eldevel.yuntooapk.base.BaseActivity;
import com.eldevel.yuntooapk.base.Continuable;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.StringCodec;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.view.RecyclerViewUtils;
import com.eldevel.yuntooapk.view.SharePopView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @info 用户主页面
 */
public class AccountHomeActivity_reverse extends BaseActivity {

    private RecyclerView recyclerView;
    private AcountHomeAdapter adapter;

    private ImageView backButton;
    private TextView titleName;
    private ImageView rightButton;

    //进入页面时为true,onPause之后为false
    private boolean resumed = true;
    /**
     * Holds the title view of this instance, set in initView.
     */
    private View titleLayout;
    private String accountId;
    private String accountName;
    private String coverUrl;
    private Map<String, String> accountParams;
    private String shareImage;

    @Override
    protected void initData() {
        MobclickAgent.onEvent(this, "MuseumShowed");
        try {
            // Walks UiUtils's activity list from its end and finishes only the first instance of
            // this class it meets, so at most one such screen is closed here. Any error during the
            // lookup is swallowed so that setup continues.
            List<Activity> activities = UiUtils.getActivityList();
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity activity = activities.get(i);
                if (activity instanceof AccountHomeActivity_reverse) {
                    activity.finish();
                    break;
                }
            }
        } catch (Exception ignored) {
        }
        resumed = true;
        Intent intent = getIntent();

        accountParams = new HashMap<>();

        // The assignment inside put stores the id both in the field and in the map. The field is
        // used for the adapter, the share link and the destroy broadcast. A missing extra gives
        // null for both.
        accountParams.put("id", accountId = intent.getStringExtra("id"));
        if (intent.hasExtra("name")) {
            accountName = intent.getStringExtra("name");
        } else {
            accountName = "";
        }
        // The map gets the URL-decoded name, while accountName keeps the raw intent value, which
        // share() decodes itself. A missing or empty name maps to an empty string without
        // decoding.
        accountParams.put("name", TextUtils.isEmpty(accountName) ? "" : StringCodec.urlDecode(accountName));
        if (intent.hasExtra("cover")) {
            coverUrl = intent.getStringExtra("cover");
        } else {
            coverUrl = "";
        }
        accountParams.put("cover", coverUrl);
    }

    @Override
    protected View createContentView() {
        return UiUtils.inflateView(R.layout.activity_arts_reverse);
    }

    @Override
    protected void initView() {
        titleLayout = findViewById(R.id.titleLayout);
        titleLayout.setBackgroundColor(UiUtils.getColor2(R.color.color_ffffff));
        backButton = (ImageView) findViewById(R.id.backButton);
        titleName = (TextView) findViewById(R.id.titleName);
        rightButton = (ImageView) findViewById(R.id.rightButton);
        titleName.setVisibility(View.GONE);
        rightButton.setImageResource(R.drawable.icon_image_share);
        bindClickListener(backButton);
        bindClickListener(rightButton);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_accounthome);
        // The adapter receives the id and the intent-derived parameter map built in initData.
        adapter = new AcountHomeAdapter(accountId, accountParams, new Continuable() {
            @Override
            public void continueRunnable(Map<String, String> params) {
            }
        });
        RecyclerViewUtils.initRecyclerView(recyclerView, adapter);
    }

    private void bindClickListener(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves both title buttons and dispatches on the view id.
                switch (v.getId()) {
                    case R.id.backButton:
                        finishWithAnimation();
                        break;
                    case R.id.rightButton:
                        share();
                        break;
                    default:
                        break;
                }

            }
        });
    }

    private void share() {
        // A non-empty owner intro from the adapter becomes the share image. Otherwise shareImage
        // keeps the value a previous call left, which is null at first.
        if (adapter != null && adapter.ownerIntro != null & !TextUtils.isEmpty(adapter.ownerIntro)) {
            shareImage = adapter.ownerIntro;
        }
        // The title is built from the decoded account name and prefixed with the current user's
        // nickname when logged in with a non-empty nickname, or with 我 otherwise. For example,
        // nickname A and name B give "A 向你分享 「B」 的个人主页". Exceptions from decoding or from the
        // popup are only printed.
        try {
            //抬头
            String shareTitle = "向你分享 「" + StringCodec.urlDecode(accountName) + "」 的个人主页";
            //title:有用户
            if (AppUtils.isLoggedIn() && !TextUtils.isEmpty(AppUtils.getCurrentUser().NICKNAME)) {
                shareTitle = AppUtils.getCurrentUser().NICKNAME + " " + shareTitle;
            } else {
                shareTitle = "我 " + shareTitle;
            }
            // The link carries only the account id. The popup also receives shareImage and
            // coverUrl.
            String url = "http://www.app-share.example/#/otherUser?id=" + accountId;
            SharePopView.showSharePopw(shareTitle, url, shareImage, coverUrl);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (resumed) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause. initData sets it to true again when the screen is set up.
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Skipped if the adapter was never created. The intent carries the adapter's subscription
        // flag at destroy time together with the user id. A failure while sending is only printed.
        if (adapter != null) {
            try {
                Intent intent = new Intent("ACCOUNT_SUBSCRIBE_STATE");
                intent.putExtra("isSubscribe", adapter.isSubscribed());
                intent.putExtra("userId", accountId);
                sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
