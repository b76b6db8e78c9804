/*
 * Shows user accounts found for a search keyword, each with an avatar, a name and a subscribe
 * toggle, between a fixed head view and a loading footer. search clears the list and calls
 * loadFirstPage, which asks for the first 10 results. requestLoadMore then fetches further pages
 * of 7, but only when that first page came back full, and appends them while moving offset
 * forward. Subscription state lives in the account beans and changes from two places: each row's
 * button, through AppUtils.setSubscribed, and a broadcast receiver registered in the constructor.
 * Tapping a row opens the account's home screen.
 */
package com.eldevel.yuntooapk.activity.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.AccountHomeActivity_reverse;
import com.eldevel.yuntooapk.activity.SearchActivity;
import com.eldevel.yuntooapk.activity.login_regist.LoginActivity;
import com.eldevel.yuntooapk.bean.SearchGalleryResultBean;
import com.eldevel.yuntooapk.bean.parser.SearchGalleryBeanParser;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.StringCodec;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.image.ImageLoader;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.utils.request.ApiParams;
import com.eldevel.yuntooapk.view.RecyclerViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索页 -- account
 */
public class SearchAccountResultAdapter extends BaseRecyclerViewAdapter {

    /**
     * Last non-empty keyword given to search; loadFirstPage and requestLoadMore do nothing while
     * it is empty.
     */
    private String keyword;

    /**
     * Start index for the next page; set to the first page's size, then raised by pageSize after
     * each non-empty later page.
     */
    private int offset = 0;
    /**
     * Count asked for in every page after the first.
     */
    private int pageSize = 7;
    /**
     * Count asked for in the first request; a shorter first page means requestLoadMore never
     * fetches more.
     */
    private int initialPageSize = 10;

    /**
     * Index i is shown at adapter position i + 1 because the head view takes position 0.
     */
    private List<SearchGalleryResultBean.DataEntity> accounts;

    //私有方法 - 把key编码后拼接成url
    private String buildSearchUrl(String keyword) {
        // The keyword is URL-encoded into a path segment, so "art" gives BASE_URL followed by
        // "api/search/user/art/".
        return AppConfig.BASE_URL + "api/search/user/" + StringCodec.urlEncode(keyword) + "/";
    }

    public SearchAccountResultAdapter(final Activity activity) {
        // 注册订阅状态广播
        IntentFilter intentFilter = new IntentFilter("ACCOUNT_SUBSCRIBE_STATE");
        // Keeps the list in step with subscribe changes broadcast from elsewhere; each broadcast
        // carries the user id as a string and the new state.
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    boolean isSubscribe = intent.getBooleanExtra("isSubscribe", false);
                    String userId = intent.getStringExtra("userId");
                    if (!TextUtils.isEmpty(userId) && accounts != null) {
                        try {
                            for (int index = 0; index < accounts.size(); index++) {
                                // user_id is compared as a string because the broadcast carries it
                                // that way.
                                if (userId.equals(accounts.get(index).user_id + "")) {
                                    // XOR is true only when the stored and broadcast states
                                    // differ, so a broadcast of the current state changes nothing.
                                    if (accounts.get(index).is_subscribed_user ^ isSubscribe) {
                                        // The model flips before the holder lookup. If the row is
                                        // off screen and the lookup fails into the catch, the next
                                        // bind still shows the new state.
                                        accounts.get(index).is_subscribed_user = !accounts.get(index).is_subscribed_user;
                                        // index + 1 skips the head view's position.
                                        TextView button = ((AccountHolder) recyclerView.findViewHolderForAdapterPosition(index + 1)).subscribeButton;
                                        updateSubscribeButton(button, accounts.get(index).is_subscribed_user);
                                    }
                                    // Only the first matching account is handled.
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        // SearchActivity also receives the receiver object through setReceiver.
        if(activity instanceof SearchActivity){
            ((SearchActivity) activity).setReceiver(broadcastReceiver);
        }
        activity.registerReceiver(broadcastReceiver, intentFilter);
        // Starts as an empty list, so search can clear it before any load.
        accounts = new ArrayList<>();
        setHeadView(UiUtils.inflateView(R.layout.item_head_50dp));
        setFootView(UiUtils.inflateView(R.layout.item_foot_loadingview));
    }

    public void search(final String keyword) {
        // An empty keyword is ignored and the old results stay. Otherwise the list is cleared and
        // redrawn before the request, so results for the old keyword vanish at once.
        if (!TextUtils.isEmpty(keyword)) {
            this.keyword = keyword;
            if(accounts != null){
                accounts.clear();
                notifyDataSetChanged();
            }
            loadFirstPage();
        }
    }

    @Override
    public RecyclerView getRecyclerView() {
        // The list view is inflated and set up with this adapter only once; later calls return the
        // same view.
        if (recyclerView == null) {
            recyclerView = (RecyclerView) UiUtils.inflateView(R.layout.item_recyclerview);
            RecyclerViewUtils.initRecyclerView(recyclerView, this);
        }
        return super.getRecyclerView();
    }

    /**
     * 加载数据
     */
    private void loadFirstPage() {
        // Asks for initialPageSize results starting at 0, and shows the footer while they load.
        if (!TextUtils.isEmpty(keyword)) {
            if (footView != null) {
                footView.setVisibility(View.VISIBLE);
            }
            Http.getWithBody(buildSearchUrl(keyword),
                    SearchActivity.class,
                    ApiParams.pageParams("0", "" + initialPageSize),
                    new SearchGalleryBeanParser(),
                    new Http.ResponseCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            try {
                                SearchGalleryResultBean bean = (SearchGalleryResultBean) o;
                                if (1 == bean.success) {
                                    // The list is replaced, not merged, so results for an earlier
                                    // keyword are dropped.
                                    accounts = bean.data;
                                    // When data is null, accounts is left null, nothing is
                                    // redrawn, and getDataCount reports 0.
                                    if (accounts != null) {
                                        // offset becomes the number received. 6 results hide the
                                        // footer and stop requestLoadMore, since 6 < 10. Exactly
                                        // 10 leave the footer and allow a next page from offset
                                        // 10.
                                        offset = accounts.size();
                                        if (offset < initialPageSize) {
                                            if (footView != null)
                                                footView.setVisibility(View.GONE);
                                        }
                                        if (offset == 0) {
                                            showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
                                        }
                                        notifyDataSetChanged();
                                    }
                                } else {
                                    if (footView != null)
                                        showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (footView != null)
                                    showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
                            }
                        }

                        @Override
                        public void onError(String s) {
                            Logger.error(s);
                            if (footView != null)
                                showNoMore(UiUtils.getString2(R.string.reloadTip));
                        }

                        @Override
                        public void saveJson(String s) {
                        }
                    }
            );
        }
    }

    @Override
    protected ViewHolder createViewHolder(View itemView) {
        return new AccountHolder(itemView);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        // Every row uses one layout, and getItemType returns the single type 99.
        return UiUtils.inflateView(R.layout.item_searcharts);
    }

    @Override
    protected int getItemType(int position) {
        return 99;
    }

    @Override
    protected boolean bindDataItem(ViewHolder holder, final int dataPosition, int itemType) {
        final AccountHolder viewHolder = (AccountHolder)holder;
        // dataPosition indexes accounts directly.
        final SearchGalleryResultBean.DataEntity account = accounts.get(dataPosition);
        ImageLoader.loadImage(account.user_avatar, viewHolder.galleryImage);
        String userNameString = StringCodec.urlDecode(account.user_nickname);
        viewHolder.userName.setText(userNameString);
        updateSubscribeButton(viewHolder.subscribeButton, account.is_subscribed_user);
        // Re-enabled on each bind so a recycled row is not left disabled by a request started for
        // another account.
        viewHolder.subscribeButton.setEnabled(true);
        // The tag records which account the button now shows; the subscribe callback compares
        // against it.
        viewHolder.subscribeButton.setTag(R.id.subscribeButton, account);
        viewHolder.subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a login the login screen opens and no state changes.
                if(!AppUtils.isLoggedIn()) {
                    //GO TO REISIGN OR LOGIN
                    UiUtils.startActivity(LoginActivity.class,new Intent());
                }else {
                    if(account != null){
                        // The button is disabled and shows the new state at once. On a true result
                        // the model flips. If the row still shows this account, the button then
                        // shows the model's state and is re-enabled.
                        viewHolder.subscribeButton.setEnabled(false);
                        updateSubscribeButton(viewHolder.subscribeButton, !account.is_subscribed_user);
                        // setSubscribed is asked for the opposite of the stored state; the stored
                        // flag stays as it is until the callback runs.
                        AppUtils.setSubscribed(account.user_id + "", !account.is_subscribed_user, new AppUtils.ResultCallback() {
                            @Override
                            public void onSuccessResult(boolean isResult) {
                                if(isResult){
                                    account.is_subscribed_user = !account.is_subscribed_user;
                                }
                                if (viewHolder.subscribeButton.getTag(R.id.subscribeButton) == account) {
                                    updateSubscribeButton(viewHolder.subscribeButton, account.is_subscribed_user);
                                    viewHolder.subscribeButton.setEnabled(true);
                                }
                            }

                            @Override
                            public void successTotal(int total) {
                            }
                        });
                    }
                }
            }
        });

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(account != null){
                    // An analytics event is logged, then the account's home screen opens with its
                    // id, decoded name and avatar.
                    MobclickAgent.onEvent(UiUtils.getTopActivity(), "searchgalleryresult");
                    Map<String, String> stringStringMap = new HashMap<>();
                    stringStringMap.put("id", account.user_id + "");
                    stringStringMap.put("name", StringCodec.urlDecode(account.user_nickname));
                    stringStringMap.put("cover", account.user_avatar);
                    UiUtils.startActivity(AccountHomeActivity_reverse.class, stringStringMap);
                }
            }
        });
        return false;
    }

    @Override
    public int getDataCount() {
        // A null list, as after a response without data, counts as no rows.
        return accounts == null ? 0 : accounts.size();
    }

    /**
     * Both states use the same text colour; only the text and the selected flag differ.
     */
    private void updateSubscribeButton(TextView mSubscribeButton, boolean isSubscribed) {
        if (isSubscribed) {
            mSubscribeButton.setText(UiUtils.getString2(R.string.subscribeText));
            mSubscribeButton.setTextColor(UiUtils.getColor2(R.color.colorBlack4));
            mSubscribeButton.setSelected(true);
        } else {
            mSubscribeButton.setText(UiUtils.getString2(R.string.subscribeText_add));
            mSubscribeButton.setTextColor(UiUtils.getColor2(R.color.colorBlack4));
            mSubscribeButton.setSelected(false);
        }
    }

    /**
     * 加载更多
     */
    @Override
    public void requestLoadMore() {
        // Paging runs only when the first page was full, so offset reached initialPageSize, and a
        // keyword is set.
        if (offset >= initialPageSize && !TextUtils.isEmpty(keyword)) {
            if (accounts == null) {
                setFootAutoHide(true);
            } else {
                // loadEnabled blocks a second request while one is pending; it is set here and
                // cleared in onError and saveJson.
                if (!loadEnabled) {
                    loadEnabled = true;
                    footAutoHide = false;
                    if (footView != null)
                        footView.setVisibility(View.VISIBLE);
                    Http.getWithBody(buildSearchUrl(keyword),
                            SearchActivity.class,
                            ApiParams.pageParams("" + offset, "" + pageSize),
                            new SearchGalleryBeanParser(),
                            new Http.ResponseCallback() {
                                @Override
                                public void onSuccess(Object o) {
                                    try {
                                        SearchGalleryResultBean bean = (SearchGalleryResultBean) o;
                                        if (1 == bean.success && bean.data != null && bean.data.size() > 0) {
                                            // offset grows by pageSize, not by the number
                                            // received, so 10 followed by a page of 7 gives 17.
                                            offset += pageSize;
                                            // The + 1 is for the head view, so with 10 accounts
                                            // the new rows go in from adapter position 11.
                                            int oldSize = accounts.size() + 1;
                                            accounts.addAll(bean.data);
                                            notifyItemRangeInserted(oldSize, bean.data.size());
                                        } else {
                                            // An empty or unsuccessful page ends paging: the
                                            // footer is set to auto-hide and hidden.
                                            setFootAutoHide(true);
                                            if (footView != null && recyclerView != null) {
                                                footView.setVisibility(View.GONE);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        setFootAutoHide(true);
                                    }
                                }

                                @Override
                                public void onError(String s) {
                                    // Clearing the flag lets a later load-more call retry from the
                                    // same offset.
                                    loadEnabled = false;
                                    Logger.error(s);
                                    setFootAutoHide(true);
                                }

                                @Override
                                public void saveJson(String s) {
                                    loadEnabled = false;
                                }
                            }
                    );
                }
            }
        }
    }

    @Override
    public void onRetry() {
        // Shows the loading state, then asks for the first page again; offset is set from that
        // response.
        showLoading();
        loadFirstPage();
    }

    private class AccountHolder extends BaseRecyclerViewAdapter.ViewHolder {

        /**
         * Avatar, name and subscribe button views, looked up once when the holder is created.
         */
        private SimpleDraweeView galleryImage;
        private TextView userName;
        private TextView subscribeButton;

        public AccountHolder(View itemView) {
            super(itemView);
            ((Integer) itemView.getTag()).intValue();
            galleryImage = (SimpleDraweeView) itemView.findViewById(R.id.itemSearchGalleryImage);
            userName = (TextView) itemView.findViewById(R.id.itemSearchGalleryName);
            subscribeButton = (TextView) itemView.findViewById(R.id.subscribeButton);
        }
    }
}
