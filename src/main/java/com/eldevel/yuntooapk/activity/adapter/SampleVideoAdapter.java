/*
 * Feeds a RecyclerView with one channel's story cards from a paged JSON endpoint. For channels "1"
 * and "3" it first fills rows from a preferences cache, and it writes the JSON handed to the
 * refresh's saveJson callback back to that cache. The constructor calls loadHomeList, which
 * replaces listData with the first startIndex rows and then calls requestLoadMore. bindDataItem
 * calls requestLoadMore again when a row within five of the end is bound, and each page is
 * appended with loadOffset advanced by pageLimit. loadEnabled marks a page request in flight. Each
 * row's item_type selects a layout, a set of holder views and a binding branch, and video holders
 * share playingVideoView so that starting one video resets the last one.
 */
package com.eldevel.yuntooapk.activity.adapter;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.event.StoryIdsEvent;
import com.eldevel.yuntooapk.activity.AccountHomeActivity_reverse;
import com.eldevel.yuntooapk.activity.DetailActivity_revise;
import com.eldevel.yuntooapk.activity.SearchActivity;
import com.eldevel.yuntooapk.activity.WebViewActivity;
import com.eldevel.yuntooapk.base.VideoPlayListener;
import com.eldevel.yuntooapk.bean.HomeListBeanV2;
import com.eldevel.yuntooapk.bean.parser.HomeListBeanV2Parser;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.JsonUtil;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.StringCodec;
import com.eldevel.yuntooapk.utils.StringUtil;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.image.ImageLoader;
import com.eldevel.yuntooapk.utils.request.ApiParams;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.view.EmptyView_H;
import com.eldevel.yuntooapk.view.ItemGallery;
import com.eldevel.yuntooapk.view.ItemVideoView;
import com.eldevel.yuntooapk.view.YT_TextView;
import com.eldevel.yuntooapk.view.pullrefreshlayout.RefreshLayout2;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SampleVideoAdapter extends BaseRecyclerViewAdapter {

    /**
     * Chooses both endpoint URLs and the cache key, and is passed to the detail screen as the
     * style extra; the main constructor never leaves it empty.
     */
    private String channelId;
    /**
     * Row type codes equal the raw item_type values from the server and the numbers the holder
     * reads from each inflated view's tag; 5 has no code, so such rows get type -1.
     */
    private final int itemTypeStory = 1;
    private final int itemTypeStoryAlt = 2;
    private final int itemTypeGallery = 3;
    private final int itemTypeVideo = 4;
    private final int itemTypeTopic = 6;
    private final int itemTypeTopicList = 7;

    /**
     * Replaced wholesale by a successful refresh, when it becomes the response's own list and can
     * be null, and appended to by each load-more page; positions in bindDataItem index it
     * directly.
     */
    public List<HomeListBeanV2.DataEntity> listData = new ArrayList<>();
    private List<HomeListBeanV2.DataEntity.ImageListEntry> imageList;

    /**
     * Public and may be null, as the no-argument constructor leaves it; every use of it is
     * null-checked.
     */
    public RefreshLayout2 refreshLayout;

    /**
     * When true, each appended page posts a StoryIdsEvent with the new rows' story ids on the
     * default EventBus.
     */
    private boolean collectStoryIds = false;
    /**
     * Offset sent with the next page request: the cached row count after the constructor,
     * startIndex after each refresh, then plus pageLimit per appended page, whatever the page's
     * real size.
     */
    private int loadOffset = 0;
    /**
     * Rows per appended page, also sent to the detail screen as the limit extra.
     */
    private int pageLimit = 10;
    /**
     * Row count asked for by the refresh, and the value loadOffset must reach before
     * requestLoadMore sends anything; 10 with the default pageLimit.
     */
    private int startIndex = pageLimit;
    /**
     * Highest position that has run the entry animation in bindDataItem.
     */
    private int lastBindPosition = 1;
    /**
     * The video view last reported as playing; the holder's play listener resets it when another
     * starts, and detachHolder and stopPlaybackAndLoading also stop playback.
     */
    private ItemVideoView playingVideoView = null;
    private int selectedPosition = -1;

    /**
     * Routed through detachHolder, which calls the superclass method itself and then stops video
     * and clears padding.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        detachHolder((ViewHolder) holder);
    }

    /**
     * For channel "3" this yields BASE_URL followed by v2/home/channel/3/refresh/; loadHomeList is
     * the only caller, for the first page.
     */
    private String buildRefreshUrl(String channelId) {
        return AppConfig.BASE_URL + "v2/home/channel/" + channelId + "/refresh/";
    }

    /**
     * Page URL without the refresh suffix, used by requestLoadMore for every later page.
     */
    private String buildChannelUrl(String channelId) {
        return AppConfig.BASE_URL + "v2/home/channel/" + channelId + "/";
    }

    /**
     * Cached rows are loaded before the network call so the list has content while the refresh
     * runs; the refresh then replaces them. With 20 cached rows loadOffset is 20, so the gate in
     * requestLoadMore is already open before the refresh answers.
     */
    public SampleVideoAdapter(String channelId, RefreshLayout2 refreshLayout) {
        super();
        this.refreshLayout = refreshLayout;
        // An empty channel id falls back to channel "1" for all later requests and cache writes.
        this.channelId = TextUtils.isEmpty(channelId) ? "1" : channelId;

        // Only channels "1" and "3" have caches, under separate preference keys; any other channel
        // starts empty and waits for the refresh.
        if ("1".equals(this.channelId)) {
            String cacheJson = AppUtils.getPrefs().getString("CACHE_HOME_LIST", "");
            if (!TextUtils.isEmpty(cacheJson)) {
                try {
                    HomeListBeanV2 listBean = JsonUtil.fromJson(cacheJson, HomeListBeanV2.class);
                    // A success value of 1 marks a usable response; any other value, or an
                    // exception while parsing or copying, leaves the list empty, and the exception
                    // is logged.
                    if (1 == listBean.success) {
                        listData.addAll(listBean.data);
                        if (listData != null) {
                            loadOffset = listData.size();
                        }
                    }
                } catch (Exception e) {
                    Log.e("HomeListAdapter", "  缓存 Json 异常");
                    e.printStackTrace();
                }
            }
        } else if ("3".equals(channelId)) {
            String cacheJson = AppUtils.getPrefs().getString("CACHE_VIEDO_LIST", "");
            if (!TextUtils.isEmpty(cacheJson)) {
                try {
                    HomeListBeanV2 listBean = JsonUtil.fromJson(cacheJson, HomeListBeanV2.class);
                    if (1 == listBean.success) {
                        listData.addAll(listBean.data);
                        if (listData != null) {
                            loadOffset = listData.size();
                        }
                    }
                } catch (Exception e) {
                    Log.e("HomeListAdapter", "  缓存 Json 异常");
                    e.printStackTrace();
                }
            }
        }

        // The head view is built with a zero dp height and the white colour; the foot view is the
        // loading row that loadHomeList and requestLoadMore show and hide.
        setHeadView(new EmptyView_H(UiUtils.getContext(), UiUtils.dp2px(0), UiUtils.getColor2(R.color.colorWhiteS)));
        setFootView(UiUtils.inflateView(R.layout.item_foot_loadingview));
        // Cleared here so the first requestLoadMore, called after the refresh succeeds, is free to
        // send its request.
        loadEnabled = false;

        loadHomeList();
    }

    /**
     * Builds an adapter with no channel, no refresh layout and an empty list, and starts no
     * request; the count stays zero until the public listData is filled from outside.
     */
    public SampleVideoAdapter() {
        super();
    }

    /**
     * Requests the first page, offset "0" and startIndex rows, and on success replaces listData
     * rather than appending to it. Synchronized on the adapter, so two threads cannot run the
     * request set-up at once; onRetry also calls it.
     */
    private synchronized void loadHomeList() {

        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true); //控制了第一次加载时候  刷新动画的显示
        }
        // The foot is hidden while the first page loads; the failed-response, exception and error
        // branches and saveJson make it visible again.
        if (footView != null) {
            footView.setVisibility(View.GONE);
        }
        Logger.debug("接口：" + buildRefreshUrl(channelId));
        Http.getWithBody(buildRefreshUrl(channelId), SampleVideoAdapter.class,
                ApiParams.pageParams("0", "" + startIndex), //控制首次刷新加载的条数
                new HomeListBeanV2Parser(), new Http.ResponseCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        try {
                            HomeListBeanV2 listBean = (HomeListBeanV2) response;
                            if (1 == listBean.success) {
                                // The cached rows are dropped here, and listData becomes the
                                // response's list, which can be null.
                                listData = listBean.data;
                                if (listData != null) {
                                    // Set to startIndex rather than the returned size: if the
                                    // server sends 7 rows, the next page is still requested at
                                    // offset 10.
                                    loadOffset = startIndex;

                                    // An empty page still refreshes the view, so any cached rows
                                    // disappear, and the no-data tip is passed to showNoMore.
                                    if (listData.size() == 0) {
                                        notifyDataSetChanged();
                                        showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
                                    } else {  //添加数据之后   执行查询
                                        notifyDataSetChanged();
                                        // With loadOffset now equal to startIndex the gate in
                                        // requestLoadMore passes, so the second page is fetched
                                        // straight after the first without waiting for a scroll.
                                        requestLoadMore();
                                    }
                                } else {
                                    notifyDataSetChanged();
                                    showNoMore(UiUtils.getString2((R.string.reloadTip_nodata)));
                                }
                            } else {
                                // A response whose success is not 1 leaves listData untouched and
                                // shows the no-data tip.
                                if (footView != null) {
                                    footView.setVisibility(View.VISIBLE);
                                }
                                showNoMore(UiUtils.getString2((R.string.reloadTip_nodata)));
                            }
                        } catch (Exception e) {
                            // A cast or list failure is treated like a failed response.
                            e.printStackTrace();
                            if (footView != null) {
                                footView.setVisibility(View.VISIBLE);
                            }
                            showNoMore(UiUtils.getString2((R.string.reloadTip_nodata)));
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        // The spinner stops here on error; on every other path of this request it
                        // stops only in saveJson.
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                        Logger.error(msg);
                        if (footView != null) {
                            footView.setVisibility(View.VISIBLE);
                        }
                        // The reload tip is used here instead of the no-data tip shown on the
                        // other failure paths.
                        showNoMore(UiUtils.getString2(R.string.reloadTip));
                    }

                    @Override
                    public void saveJson(String json) {
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                            footView.setVisibility(View.VISIBLE);
                        }
                        if ("1".equals(channelId)) {
                            AppUtils.getPrefs().edit().putString("CACHE_HOME_LIST", json).commit();
                        } else if ("3".equals(channelId)) {
                            AppUtils.getPrefs().edit().putString("CACHE_VIEDO_LIST", json).commit();
                        }
                    }
                }
        );
    }

    @Override
    protected void requestLoadMore() {

        Logger.debug("当前进入了loadMore方法");
        Logger.debug("当前LoadMore  offset" + loadOffset + "  start" + startIndex + "  limit" + pageLimit + " isLoadMore" + loadEnabled);
        if (loadOffset >= startIndex) {

            // A null list left by the refresh stops paging here; the only action is to set the
            // foot to auto-hide.
            if (listData == null) {
                Logger.debug("当前listData为空");
                setFootAutoHide(true);
            } else if (!loadEnabled) {
                // Set before the request so rebinds near the end, which call this method for every
                // row, do not send duplicates.
                loadEnabled = true;
                footAutoHide = false;
                Logger.debug("进入了网络请求的方法中");
                if (footView != null && recyclerView != null) {
                    footView.setVisibility(View.VISIBLE);
                }
                Http.getWithBody(buildChannelUrl(channelId), SampleVideoAdapter.class,
                        ApiParams.pageParams("" + loadOffset, "" + pageLimit),
                        new HomeListBeanV2Parser(), new Http.ResponseCallback() {
                            @Override
                            public void onSuccess(Object response) {
                                try {
                                    HomeListBeanV2 listBean = (HomeListBeanV2) response;
                                    // Both a success value of 1 and a non-null list are required;
                                    // otherwise paging stops and the foot hides.
                                    if (1 == listBean.success && listBean.data != null) {
                                        listData.addAll(listBean.data);
                                        Logger.debug("当前执行了添加数据的方法");
                                        Logger.debug("当前添加后的集合大小" + listData.size());
                                        if (collectStoryIds) {
                                            List<String> storyIds = new ArrayList<>();
                                            // Reads loadOffset before it advances, so with 10
                                            // rows, loadOffset 10 and a full page, the ids taken
                                            // are those at indexes 10 to 19.
                                            for (int i = loadOffset; i < listData.size(); i++) {
                                                storyIds.add("" + listData.get(i).story_id);
                                            }
                                            EventBus.getDefault().post(new StoryIdsEvent(storyIds, -1));
                                        }
                                        // Advances by pageLimit, not by the page's real size, so a
                                        // short page of 4 rows still moves the offset from 10 to
                                        // 20.
                                        loadOffset += pageLimit;
                                        // The start is shifted by one row: with 10 rows before and
                                        // 10 added, size is 20 and 10 rows are inserted from
                                        // position 11.
                                        notifyItemRangeInserted(listData.size() - listBean.data.size() + 1, listBean.data.size());
                                    } else {
                                        setFootAutoHide(true);
                                        if (footView != null && recyclerView != null) {
                                            footView.setVisibility(View.GONE);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // loadEnabled is not touched here; in this request it is
                                    // cleared only in onError and saveJson.
                                    setFootAutoHide(true);
                                }
                            }

                            @Override
                            public void onError(String msg) {
                                // Clearing loadEnabled lets the next bind near the end retry, and
                                // since loadOffset did not move it asks for the same offset.
                                loadEnabled = false;
                                Logger.error(msg);
                                setFootAutoHide(true);
                            }

                            @Override
                            public void saveJson(String json) {
                                // The page's JSON is not cached; this callback only reopens
                                // loadEnabled for the next page.
                                loadEnabled = false;
                            }
                        }
                );
            } else {
                // Reached while a page request is still in flight.
                Logger.debug("没有进入到网络请求的方法中");
            }
        }
    }

    @Override
    protected ViewHolder createViewHolder(View itemView) {
        return new ChoiceRecommentListViewHolder(itemView);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        View itemView = null;
        switch (viewType) {
            case itemTypeStory:
                itemView = UiUtils.inflateView(R.layout.item_home_image_card_story);
                break;
            case itemTypeStoryAlt:
                itemView = UiUtils.inflateView(R.layout.item_home_image_card_story);
                break;
            case itemTypeGallery:
                itemView = UiUtils.inflateView(R.layout.item_home_image_card_gallery);
                break;
            case itemTypeVideo:
                itemView = UiUtils.inflateView(R.layout.item_home_image_card_video_old);
                break;
            case itemTypeTopic:
                itemView = UiUtils.inflateView(R.layout.item_home_image_card_topic);
                break;
            case itemTypeTopicList:
                itemView = UiUtils.inflateView(R.layout.item_home_image_card_topic_list);
                break;
        }
        return itemView;
    }

    @Override
    protected int getItemType(int position) {
        if (listData != null) {
            switch (listData.get(position).item_type) {
                case 1:
                    return itemTypeStory;
                case 2:
                    return itemTypeStoryAlt;
                case 3:
                    return itemTypeGallery;
                case 4:
                    return itemTypeVideo;
                case 6:
                    return itemTypeTopic;
                case 7:
                    return itemTypeTopicList;
                default:
                    break;
            }
        }
        return -1;
    }

    /**
     * Public so callers can run the same clean-up as a window detach. For holders whose item view
     * tag is 4, a playing video is reset so it does not keep playing off screen. The top padding
     * set by the entry animation is cleared for every holder. The int cast requires an Integer tag
     * on every holder of this class.
     */
    public void detachHolder(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof ChoiceRecommentListViewHolder) {
            ChoiceRecommentListViewHolder viewHolder = (ChoiceRecommentListViewHolder) holder;
            if ((int) viewHolder.itemView.getTag() == 4) {
                if (viewHolder.videoView != null && viewHolder.videoView.isPlay()) {
                    viewHolder.videoView.resetView();
                }
            }
        }
        holder.itemView.setPadding(0, 0, 0, 0);
    }

    @Override
    protected boolean bindDataItem(final ViewHolder holder, final int position, int type) {
        final ChoiceRecommentListViewHolder viewHolder = (ChoiceRecommentListViewHolder) holder;

        if (position > lastBindPosition) {
            // The background is made transparent for the slide-in; the holder constructor set it
            // to white.
            holder.itemView.setBackgroundColor(0x00000000);
            holder.itemView.setPadding(0, UiUtils.getDimensionOffset(R.dimen.base100dp), 0, 0);
            ValueAnimator animator = ValueAnimator.ofInt(UiUtils.getDimensionOffset(R.dimen.base100dp), 0).setDuration(1000);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int paddingTop = (int) animation.getAnimatedValue();
                    holder.itemView.setPadding(0, paddingTop, 0, 0);
                }
            });
            animator.start();
        }

        // lastBindPosition starts at 1 and only rises, so positions 0 and 1 never animate and each
        // row animates once.
        if (position > lastBindPosition) {
            lastBindPosition = position;
        }

        // Captured as final because the click listeners below read it when tapped, after this
        // method has returned.
        final HomeListBeanV2.DataEntity dataEntity = listData.get(position);

        switch (type) {
            case 1:
                try {
                    AppUtils.setPlaceholderColor(dataEntity.gallery_cover_ave, viewHolder.gifImage);
                    AppUtils.setPlaceholderColor(dataEntity.gallery_cover_ave, viewHolder.coverImage);
                    if (viewHolder.coverImage != null) {
                        // A cover URL containing .gif shows the gif view and loads it with
                        // gif_image; any other or empty URL hides the gif view and loads the cover
                        // alone.
                        if (!TextUtils.isEmpty(dataEntity.item_cover_url) && dataEntity.item_cover_url.contains(".gif")) {

                            viewHolder.gifImage.setVisibility(View.VISIBLE);
                            ImageLoader.loadImage(dataEntity.item_cover_url, viewHolder.coverImage,
                                    dataEntity.gif_image, viewHolder.gifImage);
                        } else {
                            viewHolder.gifImage.setVisibility(View.GONE);
                            ImageLoader.loadImage(dataEntity.item_cover_url, viewHolder.coverImage);
                        }
                    }
                    // Title and description are hidden and emptied when blank, so a recycled
                    // holder does not show an earlier row's text in them.
                    if (TextUtils.isEmpty(dataEntity.story_title)) {
                        viewHolder.titleText.setVisibility(View.GONE);
                        viewHolder.titleText.setText("");
                    } else {
                        viewHolder.titleText.setVisibility(View.VISIBLE);
                        viewHolder.titleText.setText(StringCodec.urlDecode(dataEntity.story_title));
                    }
                    if (TextUtils.isEmpty(dataEntity.description)) {
                        viewHolder.descText.setVisibility(View.GONE);
                        viewHolder.descText.setText("");
                    } else {
                        viewHolder.descText.setVisibility(View.VISIBLE);
                        viewHolder.descText.setText(StringCodec.urlDecode(dataEntity.description));
                    }
                    if (viewHolder.avatarImage != null) {
                        ImageLoader.loadImage(dataEntity.user_avatar, viewHolder.avatarImage);
                    }
                    // Falls back to the fixed label when the row has no channel name.
                    if (dataEntity.channel_name != null && !TextUtils.isEmpty(dataEntity.channel_name)) {
                        viewHolder.galleryNameText.setText(StringCodec.urlDecode(dataEntity.channel_name));
                    } else {
                        viewHolder.galleryNameText.setText("YT推荐");
                    }
                    if (viewHolder.timeText != null) {
                        viewHolder.timeText.setText(AppUtils.formatTimeAgo(dataEntity.story_create_time));
                    }
                    // Only the first comma-separated tag is shown and searched: a story_tag of
                    // cat,dog shows #cat and opens SearchActivity with key cat.
                    if (viewHolder.storyTagText != null && (dataEntity.story_tag != null && !"".equals(dataEntity.story_tag))) {
                        viewHolder.storyTagText.setText("#" + dataEntity.story_tag.split(",")[0]);
                        viewHolder.storyTagText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Map<String, String> param = new HashMap<>();
                                param.put("key", dataEntity.story_tag.split(",")[0]);
                                UiUtils.startActivity(SearchActivity.class, param);
                            }
                        });
                    }
                    // Opens the author's account page with the id, nickname and avatar, each
                    // passed through AppUtils.toSafeString.
                    viewHolder.galleryNameLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Map<String, String> param = new HashMap<>();
                                param.put("id", AppUtils.toSafeString(dataEntity.user_id));
                                param.put("name", AppUtils.toSafeString(dataEntity.user_nickname));
                                param.put("cover", AppUtils.toSafeString(dataEntity.user_avatar));
                                UiUtils.startActivity(AccountHomeActivity_reverse.class, param);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Binds exactly as type 1, since both share the story layout and holder views.
            case 2:
                try {
                    AppUtils.setPlaceholderColor(dataEntity.gallery_cover_ave, viewHolder.gifImage);
                    AppUtils.setPlaceholderColor(dataEntity.gallery_cover_ave, viewHolder.coverImage);
                    if (viewHolder.coverImage != null) {
                        if (!TextUtils.isEmpty(dataEntity.item_cover_url) && dataEntity.item_cover_url.contains(".gif")) {
                            viewHolder.gifImage.setVisibility(View.VISIBLE);
                            ImageLoader.loadImage(dataEntity.item_cover_url, viewHolder.coverImage,
                                    dataEntity.gif_image, viewHolder.gifImage);
                        } else {
                            viewHolder.gifImage.setVisibility(View.GONE);
                            ImageLoader.loadImage(dataEntity.item_cover_url, viewHolder.coverImage);
                        }
                    }
                    if (TextUtils.isEmpty(dataEntity.story_title)) {
                        viewHolder.titleText.setVisibility(View.GONE);
                        viewHolder.titleText.setText("");
                    } else {
                        viewHolder.titleText.setVisibility(View.VISIBLE);
                        viewHolder.titleText.setText(StringCodec.urlDecode(dataEntity.story_title));
                    }
                    if (TextUtils.isEmpty(dataEntity.description)) {
                        viewHolder.descText.setVisibility(View.GONE);
                        viewHolder.descText.setText("");
                    } else {
                        viewHolder.descText.setVisibility(View.VISIBLE);
                        viewHolder.descText.setText(StringCodec.urlDecode(dataEntity.description));
                    }
                    if (viewHolder.avatarImage != null) {
                        ImageLoader.loadImage(dataEntity.user_avatar, viewHolder.avatarImage);
                    }
                    if (dataEntity.channel_name != null && !TextUtils.isEmpty(dataEntity.channel_name)) {
                        viewHolder.galleryNameText.setText(StringCodec.urlDecode(dataEntity.channel_name));
                    } else {
                        viewHolder.galleryNameText.setText("YT推荐");
                    }
                    if (viewHolder.timeText != null) {
                        viewHolder.timeText.setText(AppUtils.formatTimeAgo(dataEntity.story_create_time));
                    }
                    if (viewHolder.storyTagText != null && (dataEntity.story_tag != null && !"".equals(dataEntity.story_tag))) {
                        viewHolder.storyTagText.setText("#" + dataEntity.story_tag.split(",")[0]);
                        viewHolder.storyTagText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Map<String, String> param = new HashMap<>();
                                param.put("key", dataEntity.story_tag.split(",")[0]);
                                UiUtils.startActivity(SearchActivity.class, param);
                            }
                        });
                    }
                    viewHolder.galleryNameLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Map<String, String> param = new HashMap<>();
                                param.put("id", AppUtils.toSafeString(dataEntity.user_id));
                                param.put("name", AppUtils.toSafeString(dataEntity.user_nickname));
                                param.put("cover", AppUtils.toSafeString(dataEntity.user_avatar));
                                UiUtils.startActivity(AccountHomeActivity_reverse.class, param);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Gallery rows set no avatar and no author link; their holder looks up neither view.
            case 3:
                try {
                    // imageList is only assigned here; the gallery view receives the list
                    // directly.
                    imageList = dataEntity.story_image_list;

                    if (viewHolder.galleryView != null) {
                        viewHolder.galleryView.setData(dataEntity.story_image_list);
                    }
                    if (TextUtils.isEmpty(dataEntity.story_title)) {
                        viewHolder.titleText.setVisibility(View.GONE);
                        viewHolder.titleText.setText("");
                    } else {
                        viewHolder.titleText.setVisibility(View.VISIBLE);
                        viewHolder.titleText.setText(StringCodec.urlDecode(dataEntity.story_title));
                    }
                    if (TextUtils.isEmpty(dataEntity.description)) {
                        viewHolder.descText.setVisibility(View.GONE);
                        viewHolder.descText.setText("");
                    } else {
                        viewHolder.descText.setVisibility(View.VISIBLE);
                        viewHolder.descText.setText(StringCodec.urlDecode(dataEntity.description));
                    }
                    if (dataEntity.channel_name != null && !TextUtils.isEmpty(dataEntity.channel_name)) {
                        viewHolder.galleryNameText.setText(StringCodec.urlDecode(dataEntity.channel_name));
                    } else {
                        viewHolder.galleryNameText.setText("YT推荐");
                    }
                    if (viewHolder.timeText != null) {
                        viewHolder.timeText.setText(AppUtils.formatTimeAgo(dataEntity.story_create_time));
                    }
                    if (viewHolder.storyTagText != null && (dataEntity.story_tag != null && !"".equals(dataEntity.story_tag))) {
                        viewHolder.storyTagText.setText("#" + dataEntity.story_tag.split(",")[0]);
                        viewHolder.storyTagText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Map<String, String> param = new HashMap<>();
                                param.put("key", dataEntity.story_tag.split(",")[0]);
                                UiUtils.startActivity(SearchActivity.class, param);
                            }
                        });
                    }
                } catch (Exception e) {

                }
                break;
            case 4:
                try {

                    // A blank video URL is passed on as an empty string, together with the cover
                    // URL.
                    if (viewHolder.videoView != null) {
                        String videoUrl = dataEntity.video_url;
                        videoUrl = TextUtils.isEmpty(videoUrl) ? "" : videoUrl;
                        viewHolder.videoView.setVideoUrl(videoUrl, dataEntity.item_cover_url);
                        // Duration in seconds becomes minutes and seconds: 125 shows 2’5”, 45
                        // shows 0’45”, and 0 or less clears the tag.
                        if (dataEntity.video_total_time > 0) {
                            String time = "";
                            if (dataEntity.video_total_time >= 60) {
                                int min = dataEntity.video_total_time / 60;
                                int sec = dataEntity.video_total_time % 60;
                                time = min + "’" + sec + "”";
                            } else {
                                time = "0’" + dataEntity.video_total_time % 60 + "”";
                            }
                            viewHolder.videoView.setTimeTag(time);
                        } else {
                            viewHolder.videoView.setTimeTag("");
                        }
                    }
                    AppUtils.setPlaceholderColor(dataEntity.gallery_cover_ave, viewHolder.videoView.getCover());
                    if (TextUtils.isEmpty(dataEntity.story_title)) {
                        viewHolder.titleText.setVisibility(View.GONE);
                        viewHolder.titleText.setText("");
                    } else {
                        viewHolder.titleText.setVisibility(View.VISIBLE);
                        viewHolder.titleText.setText(StringCodec.urlDecode(dataEntity.story_title));
                    }
                    if (TextUtils.isEmpty(dataEntity.description)) {
                        viewHolder.descText.setVisibility(View.GONE);
                        viewHolder.descText.setText("");
                    } else {
                        viewHolder.descText.setVisibility(View.VISIBLE);
                        viewHolder.descText.setText(StringCodec.urlDecode(dataEntity.description));
                    }
                    if (dataEntity.channel_name != null && !TextUtils.isEmpty(dataEntity.channel_name)) {
                        viewHolder.galleryNameText.setText(StringCodec.urlDecode(dataEntity.channel_name));
                    } else {
                        viewHolder.galleryNameText.setText("YT推荐");
                    }
                    if (viewHolder.avatarImage != null) {
                        ImageLoader.loadImage(dataEntity.user_avatar, viewHolder.avatarImage);
                    }
                    if (viewHolder.timeText != null) {
                        viewHolder.timeText.setText(AppUtils.formatTimeAgo(dataEntity.story_create_time));
                    }
                    if (viewHolder.storyTagText != null && (dataEntity.story_tag != null && !"".equals(dataEntity.story_tag))) {
                        viewHolder.storyTagText.setText("#" + dataEntity.story_tag.split(",")[0]);
                        viewHolder.storyTagText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Map<String, String> param = new HashMap<>();
                                param.put("key", dataEntity.story_tag.split(",")[0]);
                                UiUtils.startActivity(SearchActivity.class, param);
                            }
                        });
                    }
                    viewHolder.galleryNameLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Map<String, String> param = new HashMap<>();
                                param.put("id", AppUtils.toSafeString(dataEntity.user_id));
                                param.put("name", AppUtils.toSafeString(dataEntity.user_nickname));
                                param.put("cover", AppUtils.toSafeString(dataEntity.user_avatar));
                                UiUtils.startActivity(AccountHomeActivity_reverse.class, param);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Topic rows show only a cover and a title; the whole-row click set after the switch
            // opens the topic.
            case 6:
                try {
                    ImageLoader.loadImage(dataEntity.item_cover_url, viewHolder.topicImage);
                    viewHolder.topicTitleText.setText(StringCodec.urlDecode(dataEntity.item_title));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Rebuilds the sub-item list on every bind: old child views are removed and one
            // inflated row is added per entry of subject_items, each with its own click that opens
            // that entry's topic.
            case 7:
                final List<HomeListBeanV2.DataEntity> subject_items = dataEntity.subject_items;
                viewHolder.topicLayout.removeAllViews();
                for (int i = 0; i < subject_items.size(); i++) {
                    View item = View.inflate(UiUtils.getContext(), R.layout.item_home_image_card_topic_list_item, null);
                    SimpleDraweeView topicImage = (SimpleDraweeView) item.findViewById(R.id.topicItem_image);
                    YT_TextView topicTitleText = (YT_TextView) item.findViewById(R.id.topicItem_info_title);
                    YT_TextView topicDesc1 = (YT_TextView) item.findViewById(R.id.topicItem_info_1);
                    YT_TextView topicDesc2 = (YT_TextView) item.findViewById(R.id.topicItem_info_2);
                    YT_TextView topicTime = (YT_TextView) item.findViewById(R.id.item_time);

                    ImageLoader.loadImage(subject_items.get(i).item_cover_url, topicImage);
                    topicTitleText.setText(StringCodec.urlDecode(subject_items.get(i).item_title));
                    topicTime.setText(AppUtils.formatTimeAgo(subject_items.get(i).update_time));
                    if (TextUtils.isEmpty(subject_items.get(i).item_description)) {
                        topicDesc1.setVisibility(View.GONE);
                        topicDesc2.setVisibility(View.GONE);
                    } else {
                        topicDesc1.setVisibility(View.VISIBLE);
                        // The width is the list's measured width minus base45dp; topicDesc1 and
                        // the decoded text go to StringUtil.ellipsizeText, and only its returned
                        // string is set, on topicDesc2, which hides when that string is empty.
                        String desc = StringUtil.ellipsizeText(topicDesc1, StringCodec.urlDecode(subject_items.get(i).item_description), recyclerView.getMeasuredWidth() - UiUtils.getDimensionOffset(R.dimen.base45dp));
                        if (TextUtils.isEmpty(desc)) {
                            topicDesc2.setVisibility(View.GONE);
                        } else {
                            topicDesc2.setVisibility(View.VISIBLE);
                            topicDesc2.setText(desc);
                        }
                    }
                    // Copied into a final local so each sub-item's listener keeps its own index.
                    final int index = i;
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.openTopic(subject_items.get(index).subject_url, subject_items.get(index).item_title, subject_items.get(index).item_cover_url, subject_items.get(index).item_id + "");
                        }
                    });

                    viewHolder.topicLayout.addView(item);
                }
                break;
            default:
                break;
        }

        // Type 6 opens the topic, type 7 leaves the row itself without a click handler since each
        // sub-item has one, and every other type opens either a web page or the story detail.
        if (type == 6) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.openTopic(dataEntity.subject_url, dataEntity.item_title, dataEntity.item_cover_url, dataEntity.item_id + "");
                }
            });
        } else if (type != 7) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dataEntity != null) {
                        // A non-empty activity_url opens WebViewActivity with the URL as the
                        // intent action; FLAG_ACTIVITY_NEW_TASK is required by Android when the
                        // starting context is not an Activity.
                        if (dataEntity.activity_url != null && !TextUtils.isEmpty(dataEntity.activity_url)) {
                            Intent webIntent = new Intent(UiUtils.getContext(), WebViewActivity.class);
                            webIntent.setAction(dataEntity.activity_url);
                            webIntent.putExtra("isstory", true);
                            webIntent.putExtra("title", dataEntity.story_title);
                            webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            UiUtils.getContext().startActivity(webIntent);
                        } else {
                            // Otherwise the detail screen gets the tapped story plus every loaded
                            // story id, each followed by a comma, so ids 5 and 8 give 5,8,. String
                            // concatenation turns a null title or nickname into the text null.
                            Intent intent = new Intent();
                            intent.putExtra("storyId", dataEntity.story_id + "");
                            intent.putExtra("storyTitle", dataEntity.story_title + "");
                            intent.putExtra("userNickname", dataEntity.user_nickname + "");
                            intent.putExtra("isStoryList", true);
                            StringBuilder storyIds = new StringBuilder();
                            for (int i = 0; i < listData.size(); i++) {
                                storyIds.append(listData.get(i).story_id + ",");
                            }
                            intent.putExtra("storyIdList", storyIds.toString());
                            // pageLimit and channelId go along as the limit and style extras.
                            intent.putExtra("limit", pageLimit);
                            intent.putExtra("style", channelId);
                            UiUtils.startActivity(DetailActivity_revise.class, intent);
                        }
                    }
                }
            });
        }

        // Asks for more once the list is longer than startIndex and the bound row is within five
        // of the end: with 20 rows, binding position 15 or later calls requestLoadMore, which
        // ignores calls while a page is loading.
        if (listData.size() > startIndex && position >= listData.size() - 5) {
            requestLoadMore();
        }

        return false;
    }

    @Override
    public int getDataCount() {
        return listData == null ? 0 : listData.size();
    }

    @Override
    public void onRetry() {
        showLoading();
        loadEnabled = false;
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
        loadHomeList();
    }

    /**
     * Looks up only the views its type's layout provides, by switching on the Integer tag of the
     * inflated item view; fields for other types stay null, which is why bindDataItem checks
     * several of them before use.
     */
    public class ChoiceRecommentListViewHolder extends ViewHolder {

        public SimpleDraweeView coverImage;
        public SimpleDraweeView gifImage;
        public TextView descText;
        public TextView titleText;
        public TextView tagText1;
        public TextView tagText2;
        public SimpleDraweeView avatarImage;
        public TextView timeText;
        public TextView galleryNameText;
        public TextView storyTagText;
        public View galleryNameLayout;
        public ItemGallery galleryView;
        public ItemVideoView videoView;
        private SimpleDraweeView topicImage;
        private YT_TextView topicTitleText;
        private LinearLayout topicLayout;

        public ChoiceRecommentListViewHolder(View itemView) {
            super(itemView);
            // Every row starts white; bindDataItem turns rows transparent when it animates them.
            itemView.setBackgroundColor(UiUtils.getColor2(R.color.colorWhiteS));
            switch ((int) itemView.getTag()) {
                case 1:
                    coverImage = (SimpleDraweeView) itemView.findViewById(R.id.home_rl_item_iv);
                    gifImage = (SimpleDraweeView) itemView.findViewById(R.id.home_rl_item_iv_gif1);
                    descText = (TextView) itemView.findViewById(R.id.home_rl_item_tv);
                    titleText = (TextView) itemView.findViewById(R.id.home_rl_item_title);
                    tagText1 = (TextView) itemView.findViewById(R.id.homeItemTagText2);
                    tagText2 = (TextView) itemView.findViewById(R.id.homeItemTagText1);
                    avatarImage = (SimpleDraweeView) itemView.findViewById(R.id.my_head_image);
                    timeText = (TextView) itemView.findViewById(R.id.item_time);
                    galleryNameText = (TextView) itemView.findViewById(R.id.homeItemGalleryName);
                    storyTagText = (TextView) itemView.findViewById(R.id.homeItemStoryTag);
                    galleryNameLayout = itemView.findViewById(R.id.homeItemGalleryNameLayout);
                    break;
                case 2:
                    coverImage = (SimpleDraweeView) itemView.findViewById(R.id.home_rl_item_iv);
                    gifImage = (SimpleDraweeView) itemView.findViewById(R.id.home_rl_item_iv_gif1);
                    descText = (TextView) itemView.findViewById(R.id.home_rl_item_tv);
                    titleText = (TextView) itemView.findViewById(R.id.home_rl_item_title);
                    tagText1 = (TextView) itemView.findViewById(R.id.homeItemTagText2);
                    tagText2 = (TextView) itemView.findViewById(R.id.homeItemTagText1);
                    avatarImage = (SimpleDraweeView) itemView.findViewById(R.id.my_head_image);
                    timeText = (TextView) itemView.findViewById(R.id.item_time);
                    galleryNameText = (TextView) itemView.findViewById(R.id.homeItemGalleryName);
                    storyTagText = (TextView) itemView.findViewById(R.id.homeItemStoryTag);
                    galleryNameLayout = itemView.findViewById(R.id.homeItemGalleryNameLayout);
                    break;
                case 3:
                    galleryView = (ItemGallery) itemView.findViewById(R.id.home_itemGallery);
                    descText = (TextView) itemView.findViewById(R.id.home_rl_item_tv);
                    titleText = (TextView) itemView.findViewById(R.id.home_rl_item_title);
                    timeText = (TextView) itemView.findViewById(R.id.item_time);
                    timeText = (TextView) itemView.findViewById(R.id.item_time);
                    galleryNameText = (TextView) itemView.findViewById(R.id.homeItemGalleryName);
                    storyTagText = (TextView) itemView.findViewById(R.id.homeItemStoryTag);
                    break;
                case 4:
                    videoView = (ItemVideoView) itemView.findViewById(R.id.home_itemVideoView);
                    // Each video holder registers a listener that resets the previously playing
                    // view and records the new one, so starting a video anywhere in the list stops
                    // the last one.
                    videoView.setOnPlayListener(new VideoPlayListener() {
                        @Override
                        public void onVideoPlay(ItemVideoView videoView) {
                            if (playingVideoView != null) {
                                playingVideoView.resetView();
                            }
                            playingVideoView = videoView;
                        }
                    });
                    descText = (TextView) itemView.findViewById(R.id.home_rl_item_tv);
                    titleText = (TextView) itemView.findViewById(R.id.home_rl_item_title);
                    galleryNameText = (TextView) itemView.findViewById(R.id.homeItemGalleryName);
                    avatarImage = (SimpleDraweeView) itemView.findViewById(R.id.my_head_image);
                    timeText = (TextView) itemView.findViewById(R.id.item_time);
                    storyTagText = (TextView) itemView.findViewById(R.id.homeItemStoryTag);
                    galleryNameLayout = itemView.findViewById(R.id.homeItemGalleryNameLayout);
                    break;
                case 6:
                    topicImage = (SimpleDraweeView) itemView.findViewById(R.id.topicItem_image);
                    topicTitleText = (YT_TextView) itemView.findViewById(R.id.topicItem_info_title);
                    break;
                case 7:
                    topicLayout = (LinearLayout) itemView.findViewById(R.id.ll_topic);
                    break;
            }
        }
    }

    /**
     * Resets any playing video, stops the refresh spinner and clears loadEnabled, so the next
     * requestLoadMore can send a request even if the last one never called back.
     */
    public void stopPlaybackAndLoading() {
        if (playingVideoView != null) {
            playingVideoView.resetView();
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        loadEnabled = false;
    }
}
