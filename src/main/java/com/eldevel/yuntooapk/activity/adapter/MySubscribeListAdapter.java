/*
 * Shows the current user's subscribed accounts page by page, each row with an avatar, nickname,
 * story time and story title fetched from the account's subscribe_info path. The constructor
 * requests a first page of 8 rows. Binding a row near the end calls requestLoadMore, which asks
 * for 6 more starting at offset. offset and the inherited loadEnabled flag are shared between
 * these requests, and removeUser also lowers offset when a row is dropped. Tapping a row opens
 * that account's home page, and a long press offers to unsubscribe and broadcasts the change on
 * success.
 */
package com.eldevel.yuntooapk.activity.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.AccountHomeActivity_reverse;
import com.eldevel.yuntooapk.base.BaseApplication;
import com.eldevel.yuntooapk.bean.SubscribeListBean;
import com.eldevel.yuntooapk.bean.UserInfo;
import com.eldevel.yuntooapk.bean.parser.MySubscribeListBeanParser;
import com.eldevel.yuntooapk.event.LoadingEvent;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.StringCodec;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.image.ImageLoader;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.utils.request.ApiParams;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MySubscribeListAdapter extends BaseRecyclerViewAdapter {
    private List<SubscribeListBean.DataEntity> items;
    /**
     * Both page requests go to the current user's subscribe_info path under AppConfig.BASE_URL.
     */
    private String buildUrl(String USER_ID) {
        return AppConfig.BASE_URL + "api/member/"+USER_ID +"/subscribe_info/";
    }
    /**
     * Start index for the next page; it stays zero until the first page succeeds, which keeps
     * requestLoadMore idle before then.
     */
    private int offset = 0;
    private int pageSize = 6;
    /**
     * The first request asks for more rows than later pages do: 8 first, then 6 at a time.
     */
    private int firstPageSize = 8;


    public MySubscribeListAdapter() {
        Logger.debug("  time  -->  "+ BaseApplication.getCurrentDate());
        setHeadView(UiUtils.inflateView(R.layout.nullview));
        setFootView(UiUtils.inflateView(R.layout.item_foot_loadingview));
        // Loading starts as soon as the adapter is built, so the current user must already be
        // available.
        loadFirstPage();
    }

    private void loadFirstPage() {
        // The foot view is made visible for the duration of the request.
        if(footView!=null) footView.setVisibility(View.VISIBLE);
        Http.getWithBody(buildUrl(AppUtils.getCurrentUser().USER_ID), UserInfo.class, ApiParams.pageParams("0", ""+firstPageSize), new MySubscribeListBeanParser(), new Http.ResponseCallback() {
            @Override
            public void onSuccess(Object o) {
                try {
                    SubscribeListBean result = (SubscribeListBean) o;
                    // success must equal 1. Any other value, or an exception while reading the
                    // result, shows the no-data tip in the foot view.
                    if (1 == result.success){
                        items = result.data;
                        if(items!=null) {
                            notifyDataSetChanged();
                            // offset is set to 8 even if fewer rows came back, so the next page
                            // starts at index 8.
                            offset = firstPageSize;
                        }
                    }else{
                        if(footView!=null) showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    if(footView!=null) showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
                }
            }

            @Override
            public void onError(String errorString) {
                Logger.error(errorString);
                if(footView!=null) showNoMore(UiUtils.getString2(R.string.reloadTip));
                // A LoadingEvent(true) is posted both here and from saveJson.
                EventBus.getDefault().post(new LoadingEvent(true));
            }

            @Override
            public void saveJson(String json) {
                EventBus.getDefault().post(new LoadingEvent(true));
            }
        });
    }

    @Override
    protected ViewHolder createViewHolder(View view) {
        return new SubscribeViewHolder(view);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        return UiUtils.inflateView(R.layout.item_mysubscribelist);
    }

    @Override
    protected int getItemType(int position) {
        return 99;//固定
    }

    @Override
    protected boolean bindDataItem(ViewHolder holder, int position, int itemType) {
        SubscribeViewHolder realHolder = (SubscribeViewHolder)holder;
        // position indexes items directly, with no shift for the head view.
        final SubscribeListBean.DataEntity entity = items.get(position);
        if(entity!=null){
            // Nickname and story title are URL-decoded for display. The time goes through
            // AppUtils.formatTimeAgo and is followed by a colon.
            realHolder.titleView.setText(StringCodec.urlDecode(entity.user_nickname));
            realHolder.timeView.setText(AppUtils.formatTimeAgo(entity.story_create_time)+": ");
            realHolder.infoView.setText(StringCodec.urlDecode(entity.story_title));
            ImageLoader.loadImage(entity.user_avatar, realHolder.imageView);
        }

        //查看作者信息
        realHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the account home page with the id, name and cover passed as string
                // parameters; the nickname and avatar first go through AppUtils.toSafeString.
                if(entity!=null){
                    Map<String, String> params = new HashMap<>();
                    params.put("id", "" + entity.user_id);
                    params.put("name", AppUtils.toSafeString(entity.user_nickname));
                    params.put("cover", AppUtils.toSafeString(entity.user_avatar));
                    UiUtils.startActivity(AccountHomeActivity_reverse.class, params);
                }
            }
        });

        //设置可长按操作
        realHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Confirming unsubscribes this user. On success only the ACCOUNT_SUBSCRIBE_STATE
                // broadcast is sent, with isSubscribe false and the id as a string, and this list
                // is not changed here. On failure a toast is shown.
                AppUtils.showBottomDialog("取消关注", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.setSubscribed(""+entity.user_id, false, new AppUtils.ResultCallback() {
                            @Override
                            public void onSuccessResult(boolean isSuccess) {
                                if(isSuccess){
                                    try {
                                        Intent intent = new Intent("ACCOUNT_SUBSCRIBE_STATE");
                                        intent.putExtra("isSubscribe", false);
                                        intent.putExtra("userId", ""+entity.user_id);
                                        UiUtils.getContext().sendBroadcast(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }else {
                                    UiUtils.showToast("操作失败");
                                }
                            }

                            @Override
                            public void successTotal(int total) {

                            }
                        });
                    }
                },"取消", null);
                return true;
            }
        });

        // With at least 6 rows, binding any of the last five rows requests more. With 8 rows,
        // binding positions 3 to 7 calls requestLoadMore, which ignores repeat calls while a
        // request is running.
        if(items.size() >= pageSize){//只有超过允许分页大小才加载下一页
            if(position >= items.size()-5){
                requestLoadMore();
            }
        }
        return false;
    }

    @Override
    public int getDataCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Removes only the first row whose user_id matches as a string. An empty or null id, or a list
     * not yet loaded, does nothing. notifyItemRemoved uses i+1 to step past the head view, and a
     * list left empty shows the no-data tip.
     */
    public void removeUser(String userId) {
        if(!TextUtils.isEmpty(userId) && items != null){
            for(int i=0;i<items.size();i++){
                if(userId.equals(items.get(i).user_id+"")){
                    try {
                        items.remove(i);
                        // offset drops by one so the next page's start index follows the shortened
                        // list.
                        offset--;
                        notifyItemRemoved(i+1);
                        if(items.size() == 0) showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void requestLoadMore() {
        // offset is zero until the first page succeeds, so nothing is requested before that.
        if(offset > 0){
            //没有缓存或者滑动到底部，不用再加载
            if(items == null) {
                setFootAutoHide(true);
            }else if(!loadEnabled){
                loadEnabled = true;
                footAutoHide = false;
                //显示
                if(footView!=null) footView.setVisibility(View.VISIBLE);
                //第offset条开始获取后面的pageSize条数据
                Http.getWithBody(buildUrl(AppUtils.getCurrentUser().USER_ID), UserInfo.class, ApiParams.pageParams(""+offset, ""+pageSize), new MySubscribeListBeanParser(), new Http.ResponseCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        try {
                            SubscribeListBean result = (SubscribeListBean) o;
                            // An empty or failed page is taken as the end of the list. The foot
                            // view is set to auto-hide and is hidden now when recyclerView is set.
                            if (1 == result.success && result.data != null && result.data.size() > 0){
                                // offset grows by pageSize, not by the number of rows returned:
                                // from 8 it becomes 14.
                                offset += pageSize;
                                //添加新项
                                int start = items.size() + 1;
                                items.addAll(result.data);//添加
                                notifyItemRangeInserted(start, result.data.size());
                            }else{
                                setFootAutoHide(true);
                                if(footView!=null){
                                    if(recyclerView!=null) footView.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            setFootAutoHide(true);
                        }
                    }
                    @Override
                    public void onError(String errorString) {
                        loadEnabled = false;
                        Logger.error(errorString);
                        setFootAutoHide(true);//隐藏
                    }

                    @Override
                    public void saveJson(String json) {
                        loadEnabled = false;
                    }
                });
            }
        }
    }

    @Override
    public void onRetry() {
        // A retry starts again from the first page, not from the next one.
        showLoading();
        loadFirstPage();
    }

    /**
     * Holds the avatar, nickname, time and story title views of one subscription row.
     */
    private class SubscribeViewHolder extends ViewHolder {
        private SimpleDraweeView imageView;
        private TextView titleView;
        private TextView timeView;
        private TextView infoView;

        public SubscribeViewHolder(View view) {
            super(view);
            ((Integer) view.getTag()).intValue();
            imageView = (SimpleDraweeView)view.findViewById(R.id.itemMySubscribeImage);
            titleView = (TextView)view.findViewById(R.id.itemMySubscribeTitle);
            timeView = (TextView)view.findViewById(R.id.itemMySubscribeTime);
            infoView = (TextView)view.findViewById(R.id.itemMySubscribeInfo);
        }
    }
}
