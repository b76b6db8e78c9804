/*
 * Shows story search results for a keyword as a list, loading them page by page from the story
 * search endpoint. setKeyword clears the list and calls loadFirstPage, which replaces dataList and
 * sets offset. requestLoadMore then appends pages of 7, and the shared loadEnabled flag stops
 * requests from overlapping. A tapped story opens a web page if it carries an activity URL, or
 * otherwise the story detail screen with the ids of all loaded stories. The first-page request
 * also posts a LoadingEvent from its onError and saveJson callbacks.
 */
package com.eldevel.yuntooapk.activity.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.DetailActivity_revise;
import com.eldevel.yuntooapk.activity.SearchActivity;
import com.eldevel.yuntooapk.activity.WebViewActivity;
import com.eldevel.yuntooapk.bean.SearchStoryResultBean;
import com.eldevel.yuntooapk.bean.parser.SearchStoryBeanParser;
import com.eldevel.yuntooapk.event.LoadingEvent;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.StringCodec;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.image.ImageLoader;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.utils.request.ApiParams;
import com.eldevel.yuntooapk.view.RecyclerViewUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 故事列表适配器
 */
public class SearchStoryResultAdapter extends BaseRecyclerViewAdapter {
    private String keyword;

    /**
     * Starts at the first page's size, then grows by pageSize for each appended page, e.g. 10, 17,
     * 24.
     */
    private int offset = 0;                 //读取偏移量
    private int pageSize = 7;               //每页大小
    /**
     * The first page asks for 10 stories and later pages ask for 7. A first page with fewer than
     * 10 results stops all further loading.
     */
    private int firstPageSize = 10;          //第一页页大小
    /**
     * The first-page response replaces this list, which may make it null; later pages append to
     * it.
     */
    private List<SearchStoryResultBean.DataEntity> dataList = new ArrayList<>();

    private String buildUrl(String keyword) {
        return AppConfig.BASE_URL + "api/search/story/" + StringCodec.urlEncode(keyword) + "/";
    }

    /**
     * Head and foot views are set without explicit layout params, since this list is not a
     * multi-column grid.
     */
    public SearchStoryResultAdapter(){
        setHeadView(UiUtils.inflateView(R.layout.item_head_50dp));

        setFootView(UiUtils.inflateView(R.layout.item_foot_loadingview));
    }

    /**
     * 设置关键字
     */
    public void setKeyword(String keyword) {
        // A null or empty keyword is ignored, and the current results stay in place.
        if (!TextUtils.isEmpty(keyword)) {
            this.keyword = keyword;
            if (dataList != null) {
                dataList.clear();
                notifyDataSetChanged();
            }
            loadFirstPage();
        }
    }

    @Override
    public RecyclerView getRecyclerView() {
        if (recyclerView == null) {
            recyclerView = (RecyclerView) UiUtils.inflateView(R.layout.item_recyclerview);
            // List setup is handed to RecyclerViewUtils only once; later calls reuse the cached
            // view.
            RecyclerViewUtils.initRecyclerView(recyclerView, SearchStoryResultAdapter.this);
        }
        return super.getRecyclerView();
    }


    /**
     * 加载第一页数据
     */
    private void loadFirstPage() {
        if (!TextUtils.isEmpty(keyword)) {
            if (footView != null) {
                footView.setVisibility(View.VISIBLE);
            }
            Http.getWithBody(buildUrl(keyword), SearchActivity.class, ApiParams.pageParams("0", firstPageSize + ""), new SearchStoryBeanParser(), new Http.ResponseCallback() {
                @Override
                public void onSuccess(Object data) {
                    try {
                        SearchStoryResultBean result = (SearchStoryResultBean) data;
                        if (1 == result.success) {
                            // A null data list from the server leaves dataList null; getDataCount
                            // and requestLoadMore check for that.
                            dataList = result.data;
                            if (dataList != null) {
                                // offset moves to the number of stories returned, so the next
                                // load-more starts right after them.
                                offset = dataList.size();
                                // A successful but empty result shows the no-data text, as do a
                                // non-success flag and a caught exception.
                                if (dataList.isEmpty()) {
                                    showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
                                }
                                notifyDataSetChanged();
                            }
                        } else {
                            if (footView != null) {
                                showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (footView != null) {
                            showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
                        }
                    }
                }

                @Override
                public void onError(String s) {
                    Logger.error(s);
                    if (footView != null) {
                        // Network errors show the reloadTip text, after which onRetry can repeat
                        // the request.
                        showNoMore(UiUtils.getString2(R.string.reloadTip));
                    }
                    // LoadingEvent(true) is posted on the default EventBus here and again in
                    // saveJson.
                    EventBus.getDefault().post(new LoadingEvent(true));
                }

                @Override
                public void saveJson(String json) {
                    EventBus.getDefault().post(new LoadingEvent(true));
                }
            });
        }
    }


    @Override
    protected ViewHolder createViewHolder(View itemView) {
        return new SearchStoryViewHolder(itemView);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        return UiUtils.inflateView(R.layout.item_collect);
    }

    @Override
    protected int getItemType(int position) {
        // All stories share one view type and the item_collect layout.
        return 99;
    }

    @Override
    protected boolean bindDataItem(ViewHolder holder, int dataPosition, int itemType) {
        SearchStoryViewHolder viewHolder = (SearchStoryViewHolder) holder;
        final SearchStoryResultBean.DataEntity dataEntity = dataList.get(dataPosition);
        // Nickname and title arrive URL-encoded and are decoded for display; the read count is
        // formatted by AppUtils.intToString.
        viewHolder.authorView.setText(StringCodec.urlDecode(dataEntity.user_nickname));
        viewHolder.titleView.setText(StringCodec.urlDecode(dataEntity.story_title));
        viewHolder.readCountView.setText("" + AppUtils.intToString(dataEntity.story_reading_count));

        ImageLoader.loadImage(dataEntity.story_cover, viewHolder.coverImage);
        ImageLoader.loadImage(dataEntity.user_avatar, viewHolder.collectImage);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataEntity != null) {
                     // A non-empty activity_url takes priority over the story id, and the URL is
                     // passed to WebViewActivity as the intent action.
                     if(dataEntity.activity_url != null && !TextUtils.isEmpty(dataEntity.activity_url)){
                        Intent intent = new Intent(UiUtils.getContext(), WebViewActivity.class);
                        intent.setAction(dataEntity.activity_url);
                        intent.putExtra("isstory",true);
                        intent.putExtra("title",dataEntity.story_title);
                        // The new-task flag lets the activity start from UiUtils.getContext() even
                        // when that context is not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                         UiUtils.getContext().startActivity(intent);
                    }else{
                        Intent intent = new Intent();
                        intent.putExtra("storyId", "" + dataEntity.story_id);
                        intent.putExtra("storyTitle", "" + dataEntity.story_title);
                        intent.putExtra("userNickname", "" + dataEntity.user_nickname);

                        // 保存数据集中故事ID集合
                        StringBuilder storyIdListBuilder = new StringBuilder();
                        // Joins the ids of all loaded stories with a trailing comma. For example,
                        // ids 3 and 8 give "3,8,".
                        for (int i = 0; i < dataList.size(); i++) {
                            storyIdListBuilder.append(dataList.get(i).story_id + ",");
                        }
                        intent.putExtra("storyIdList", storyIdListBuilder.toString());//搜索数据id集合
                        intent.putExtra("isStoryList", false);

                        // The later-page size of 7 is passed to the detail screen as limit.
                        intent.putExtra("limit", SearchStoryResultAdapter.this.pageSize);
                        intent.putExtra("style", "1");
                        UiUtils.startActivity(DetailActivity_revise.class, intent);
                    }
                }
            }
        });
        return false;
    }

    @Override
    public int getDataCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public void requestLoadMore() {
        //数据量小于一页，不需要加载更多
        if (offset < firstPageSize || TextUtils.isEmpty(keyword)) {
            return;
        }
        //当前列表为空，不再加载更多
        if (dataList == null) {
            setFootAutoHide(true);
            return;
        }
        //已经在加载更多或者不让加载
        if (loadEnabled) {
            return;
        }

        loadEnabled = true;
        footAutoHide = false;
        if (footView != null) {
            footView.setVisibility(View.VISIBLE);
        }

        Http.getWithBody(buildUrl(keyword), SearchActivity.class, ApiParams.pageParams(offset + "", pageSize + ""), new SearchStoryBeanParser(), new Http.ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                try {
                    SearchStoryResultBean bean = (SearchStoryResultBean) data;
                    if (1 == bean.success && bean.data != null && bean.data.size() > 0) {
                        // offset grows by pageSize no matter how many stories came back.
                        offset += pageSize;
                        // The added 1 accounts for the head view at the first adapter position.
                        // For example, with 10 stories loaded, inserts start at position 11.
                        int oldSize = 1 + dataList.size();
                        dataList.addAll(bean.data);
                        notifyItemRangeInserted(oldSize, bean.data.size());

                    } else {
                        // An empty or unsuccessful page sets auto-hide and hides the foot, which
                        // ends paging.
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
                loadEnabled = false;
                Logger.error(s);
                setFootAutoHide(true);
            }

            @Override
            public void saveJson(String json) {
                loadEnabled = false;
            }
        });
    }

    private class SearchStoryViewHolder extends ViewHolder {
        private SimpleDraweeView collectImage, coverImage;
        private TextView readCountView, authorView, titleView;

        public SearchStoryViewHolder(View itemView) {
            super(itemView);
            int position = (int) itemView.getTag();
            collectImage = (SimpleDraweeView) itemView.findViewById(R.id.itemCollectImage);//头像
            coverImage = (SimpleDraweeView) itemView.findViewById(R.id.listItemImageView);//封面
            readCountView = (TextView) itemView.findViewById(R.id.ItemReadCount);
            authorView = (TextView) itemView.findViewById(R.id.itemByWho);//作者
            titleView = (TextView) itemView.findViewById(R.id.itemImageName);//标题
        }
    }

    @Override
    public void onRetry() {
        showLoading();
        loadFirstPage();
    }

    public void smoothScrollToNext(int position){
        // Positions outside dataList are ignored. Otherwise it scrolls to the next index, or stays
        // on the last one: position 4 of 10 scrolls to 5, while position 9 scrolls to 9.
        // recyclerView must already exist, so getRecyclerView has to be called first.
        if(position>-1 && position < dataList.size()) {
            if (position == dataList.size() - 1) {
                recyclerView.smoothScrollToPosition(position);
            } else {
                recyclerView.smoothScrollToPosition(position + 1);
            }
        }
    }
}
