/*
 * Drives a RecyclerView feed for one home channel. The constructor first shows cached JSON for
 * channels "1" and "3". loadData then fetches the first page of start items from the channel's
 * refresh endpoint and replaces the list, and requestLoadMore appends further pages of limit items
 * from the paging endpoint. Each server item_type maps to a view type that picks a card layout;
 * ChoiceRecommentListViewHolder reads that type from the layout's tag to find its views, and
 * bindDataItem fills them and wires taps to search, account, topic, web or detail screens. offset,
 * start and loadEnabled together gate paging, and playingVideo keeps at most one inline video
 * playing.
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
import com.eldevel.yuntooapk.bean.HomeListBeanV2.DataEntity;
import com.eldevel.yuntooapk.bean.HomeListBeanV2.DataEntity.ImageListEntry;
import com.eldevel.yuntooapk.bean.parser.HomeListBeanV2Parser;
import com.eldevel.yuntooapk.utils.request.ApiParams;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.JsonUtil;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.StringCodec;
import com.eldevel.yuntooapk.utils.StringUtil;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.image.ImageLoader;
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

/**
 * Builds on the base adapter's header and footer views, its loadEnabled and footAutoHide flags and
 * its recyclerView reference. Positions passed to bindDataItem and getItemType are indexes into
 * dataList, and the +1 in requestLoadMore's insert notification allows for the header row that
 * sits ahead of the data rows.
 */
public class ChoiceRecommentListAdapter extends BaseRecyclerViewAdapter {

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Forwards to recycleHolder, which calls the base class's onViewDetachedFromWindow itself;
        // calling this override from recycleHolder instead would recurse.
        recycleHolder((ViewHolder) holder);
    }

    /**
     * 频道刷新接口地址
     */
    private String buildRefreshUrl(String channelId) {
        // For channelId "3" this yields BASE_URL followed by "v2/home/channel/3/refresh/"; only
        // loadData uses it, for the first page.
        String url = AppConfig.BASE_URL + "v2/home/channel/" + channelId + "/refresh/";
        return url;
    }

    /**
     * 频道分页接口地址
     */
    private String buildChannelUrl(String channelId) {
        // Same path without the "refresh/" suffix, for example BASE_URL followed by
        // "v2/home/channel/3/"; requestLoadMore pages through it with offset and limit.
        String url = AppConfig.BASE_URL + "v2/home/channel/" + channelId + "/";
        return url;
    }


    /**
     * Public, and replaced wholesale by loadData's response, so any code still holding the old
     * list reference sees stale rows. A successful response without data sets it to null, which
     * getDataCount, getItemType and requestLoadMore all allow for.
     */
    public List<DataEntity> dataList;
    /**
     * Never empty after the two-argument constructor, which falls back to "1"; it selects both
     * endpoints and the cache key.
     */
    private String channelId;

    /**
     * The view type constants equal the server's item_type values, so getItemType maps 1, 2, 3, 4,
     * 6 and 7 to themselves; there is no type 5.
     */
    private final int typeStory = 1;
    private final int typeAvatarStory = 2;
    private final int typeGallery = 3;
    private final int typeVideo = 4;
    private final int typeTopic = 6;
    private final int typeTopicList = 7;
    /**
     * Number of items requested so far, sent as the offset of the next page. It grows by limit
     * after each appended page even when fewer items came back.
     */
    private int offset = 0;
    /**
     * Page size for requestLoadMore, also passed to the detail screen in the row click handler.
     */
    private int limit = 10;
    /**
     * Size of the first page requested by loadData, and the threshold below which requestLoadMore
     * does nothing and above which binding can trigger paging.
     */
    private int start = 10;
    /**
     * When true, requestLoadMore posts the story ids of each newly appended page on the default
     * EventBus with a StoryIdsEvent.
     */
    private boolean reportEnabled = false;

    /**
     * Null with the no-argument constructor; uses here check for null before toggling the spinner.
     */
    public RefreshLayout2 refreshLayout;

    /**
     * Creates an empty adapter with no channel, header, footer or network load; only the
     * two-argument constructor fetches data.
     */
    public ChoiceRecommentListAdapter() {
        dataList = new ArrayList<>();
    }

    public ChoiceRecommentListAdapter(String channelId, RefreshLayout2 refreshLayout) {
        dataList = new ArrayList<>();
        this.refreshLayout = refreshLayout;
        // A null or empty id falls back to "1", the channel whose list is cached under
        // CACHE_HOME_LIST.
        this.channelId = TextUtils.isEmpty(channelId) ? "1" : channelId;
        // 先用缓存的json填充列表
        if ("1".equals(this.channelId)) {
            // The cached string is whatever saveJson stored from this channel's last refresh; a
            // missing entry or a parse failure simply leaves the list empty until the network
            // answers.
            String cacheJson = AppUtils.getPrefs().getString("CACHE_HOME_LIST", "");
            if (!TextUtils.isEmpty(cacheJson)) {
                try {
                    HomeListBeanV2 homeListBeanV2 = JsonUtil.fromJson(cacheJson, HomeListBeanV2.class);
                    // Only a cached response with success equal to 1 is shown. Its size becomes
                    // offset, so with 7 cached items offset is 7, below start, and requestLoadMore
                    // stays off until the refresh sets offset to 10.
                    if (1 == homeListBeanV2.success) {
                        dataList.addAll(homeListBeanV2.data);
                        if (dataList != null) {
                            offset = dataList.size();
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
                    HomeListBeanV2 homeListBeanV2 = JsonUtil.fromJson(cacheJson, HomeListBeanV2.class);
                    if (1 == homeListBeanV2.success) {
                        dataList.addAll(homeListBeanV2.data);
                        if (dataList != null) {
                            offset = dataList.size();
                        }
                    }
                } catch (Exception e) {
                    Log.e("HomeListAdapter", "  缓存 Json 异常");
                    e.printStackTrace();
                }
            }
        }
        // A zero-height white header and a loading footer; that footer is what requestLoadMore and
        // loadData show and hide.
        setHeadView(new EmptyView_H(UiUtils.getContext(), UiUtils.dp2px(0), UiUtils.getColor2(R.color.colorWhiteS)));
        setFootView(UiUtils.inflateView(R.layout.item_foot_loadingview));
        // Clears the busy flag before the first fetch so the requestLoadMore that loadData's
        // success path calls is not skipped.
        loadEnabled = false;
        // Starts the refresh at once; cached rows stay visible until its response replaces
        // dataList.
        loadData();
    }

    @Override
    protected void requestLoadMore() {
        Logger.info("当前进入了loadMore方法");
        Logger.info("当前LoadMore  offset" + offset + "  start" + start + "  limit" + limit + " isLoadMore" + loadEnabled);
        if (offset < start) {
            return;
        }
        if (dataList == null) {
            Logger.info("当前listData为空");
            setFootAutoHide(true);
            return;
        }
        if (loadEnabled) {
            Logger.info("没有进入到网络请求的方法中");
            return;
        }
        // Marks the request in flight before sending it, so repeated binds near the end of the
        // list issue only one request.
        loadEnabled = true;
        footAutoHide = false;
        Logger.info("进入了网络请求的方法中");

        // Shows the loading footer only when both the footer and the list exist.
        if (footView != null && recyclerView != null) {
            footView.setVisibility(View.VISIBLE);
        }


        // Sends offset and limit as strings, for example "10" and "10" for the second page, to the
        // channel's paging endpoint.
        Http.getWithBody(buildChannelUrl(channelId), ChoiceRecommentListAdapter.class, ApiParams.pageParams(offset + "", limit + ""), new HomeListBeanV2Parser(), new Http.ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    HomeListBeanV2 homeListBeanV2 = (HomeListBeanV2) result;
                    // A failed response or one without data hides the footer and stops without
                    // advancing offset, so the same offset is asked for again on a later trigger
                    // once loadEnabled is cleared.
                    if (1 != homeListBeanV2.success || homeListBeanV2.data == null) {
                        setFootAutoHide(true);
                        if (footView != null && recyclerView != null) {
                            footView.setVisibility(View.GONE);
                        }
                        return;
                    }

                    dataList.addAll(homeListBeanV2.data);
                    Logger.info("当前执行了添加数据的方法");
                    Logger.info("当前添加后的集合大小" + dataList.size());
                    if (reportEnabled) {
                        List<String> reportIds = new ArrayList<>();
                        // The items from index offset to the end are exactly the new page only
                        // when offset matched the list size before the append, as after a full
                        // first page: with offset 10 and 10 new items, the ids at indexes 10 to 19
                        // are posted.
                        for (int i = offset; i < dataList.size(); i++) {
                            reportIds.add(dataList.get(i).story_id + "");
                        }
                        EventBus.getDefault().post(new StoryIdsEvent(reportIds, -1));
                    }
                    // Advances by the requested page size, not by the number of items received.
                    offset += limit;
                    // Notifies an insert after the existing rows, shifted by one for the header:
                    // growing from 10 to 20 items notifies 10 items starting at adapter position
                    // 11.
                    notifyItemRangeInserted(dataList.size() - homeListBeanV2.data.size() + 1, homeListBeanV2.data.size());
                } catch (Exception e) {
                    e.printStackTrace();
                    setFootAutoHide(true);
                }
            }

            @Override
            public void onError(String msg) {
                // Clears the busy flag so a later bind near the end can request this page again.
                loadEnabled = false;
                Logger.error(msg);
                setFootAutoHide(true);
            }

            @Override
            public void saveJson(String str) {
                // onSuccess never clears loadEnabled. The flag goes back to false only here, in
                // onError, in onRetry or in stopPlaybackAndLoading.
                loadEnabled = false;
            }
        });
    }

    @Override
    protected ViewHolder createViewHolder(View v) {
        // Each created view carries its item type as a tag, and the holder constructor switches on
        // it to find its views.
        return new ChoiceRecommentListViewHolder(v);
    }

    /**
     * Holds the image list of the most recently bound gallery item; it is shared by all rows, not
     * kept per item.
     */
    private List<ImageListEntry> storyImageList = null;
    /**
     * The one inline video recorded as playing. A holder's play listener resets it before
     * recording the new one, and recycleHolder and stopPlaybackAndLoading also stop playback.
     */
    private ItemVideoView playingVideo = null;

    @Override
    protected View createItemView(ViewGroup parent, int itemType) {
        View v = null;
        switch (itemType) {
            // 单图片类型
            case typeStory: {
                v = UiUtils.inflateView(R.layout.item_home_image_card_story);
            }
            break;
            case typeAvatarStory: {
                v = UiUtils.inflateView(R.layout.item_home_image_card_story);
            }
            break;
            // 画廊类型
            case typeGallery: {
                v = UiUtils.inflateView(R.layout.item_home_image_card_gallery);
            }
            break;
            // 视频类型
            case typeVideo: {
                v = UiUtils.inflateView(R.layout.item_home_image_card_video);
            }
            break;
            case typeTopic: {
                v = UiUtils.inflateView(R.layout.item_home_image_card_topic);
            }
            break;
            case typeTopicList: {
                v = UiUtils.inflateView(R.layout.item_home_image_card_topic_list);
            }
            break;
            default:
                break;
        }
        return v;
    }

    @Override
    protected int getItemType(int position) {
        // Server item_type values outside 1, 2, 3, 4, 6 and 7 map to -1, as does a null list.
        if (dataList != null) {
            switch (dataList.get(position).item_type) {
                case 1: {
                    return typeStory;
                }
                case 2: {
                    return typeAvatarStory;
                }
                case 3: {
                    return typeGallery;
                }
                case 4: {
                    return typeVideo;
                }
                case 6: {
                    return typeTopic;
                }
                case 7: {
                    return typeTopicList;
                }
                default:
                    return -1;
            }
        }
        return -1;
    }

    /**
     * Runs on detach. A video row that is still playing is reset so it does not keep playing off
     * screen, and every holder loses the top padding that bindDataItem's slide-in animation sets.
     */
    public void recycleHolder(ViewHolder holder) {
        // Calls the base implementation directly, because this class's override only forwards
        // here.
        super.onViewDetachedFromWindow(holder);
        // The type check comes before the Integer cast of the tag, which these holders are known
        // to carry as their item type.
        if (holder instanceof ChoiceRecommentListViewHolder) {
            ChoiceRecommentListViewHolder vHolder = (ChoiceRecommentListViewHolder) holder;
            if (((Integer) vHolder.itemView.getTag()) == typeVideo) {
                if (vHolder.videoView != null && vHolder.videoView.isPlay()) {
                    vHolder.videoView.resetView();
                }
            }
        }
        // 把item的padding还原
        holder.itemView.setPadding(0, 0, 0, 0);
    }

    @Override
    protected boolean bindDataItem(ViewHolder holder, final int position, int itemType) {
        ChoiceRecommentListViewHolder viewHolder = (ChoiceRecommentListViewHolder) holder;
        // A row animates only when bound at a position beyond every earlier one. Because
        // lastAnimatedPosition starts at 1, positions 0 and 1 never animate, and scrolling back up
        // never replays it. The top padding falls from base100dp to 0 over 1000 ms.
        if (position > lastAnimatedPosition) {
            holder.itemView.setBackgroundColor(0);
            holder.itemView.setPadding(0, UiUtils.getDimensionOffset(R.dimen.base100dp), 0, 0);
            ValueAnimator animator = ValueAnimator.ofInt(UiUtils.getDimensionOffset(R.dimen.base100dp), 0).setDuration(1000);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int anInt = (Integer) animation.getAnimatedValue();
                    holder.itemView.setPadding(0, anInt, 0, 0);
                }
            });
            animator.start();
        }
        if (position > 1) // reset now location of the last animation
        {
            lastAnimatedPosition = position;
        }
        // The listeners below capture this entity, so each rebind replaces the old handlers with
        // ones for the new item.
        final DataEntity entity = dataList.get(position);
        switch (itemType) {
            case typeStory: {
                try {
                    // Both image views get the placeholder color from the item's gallery_cover_ave
                    // before any image loads.
                    AppUtils.setPlaceholderColor(entity.gallery_cover_ave, viewHolder.gifImage);
                    AppUtils.setPlaceholderColor(entity.gallery_cover_ave, viewHolder.image);



                    if (viewHolder.image != null) {
                        // A cover URL containing ".gif" shows the second image view and passes
                        // gif_image to the loader along with it. Other covers hide that view, so a
                        // recycled row does not keep an earlier GIF.
                        if (!TextUtils.isEmpty(entity.item_cover_url) && entity.item_cover_url.contains(".gif")) {
                            viewHolder.gifImage.setVisibility(View.VISIBLE);

                            ImageLoader.loadImage(entity.item_cover_url, viewHolder.image,
                                    entity.gif_image, viewHolder.gifImage);
                        } else {
                            viewHolder.gifImage.setVisibility(View.GONE);
                            ImageLoader.loadImage(entity.item_cover_url, viewHolder.image);
                        }
                    }


                    // Empty text both hides the view and blanks it, so a recycled row cannot flash
                    // the previous item's title or description.
                    if (TextUtils.isEmpty(entity.story_title)) {
                        viewHolder.title.setVisibility(View.GONE);
                        viewHolder.title.setText("");
                    } else {
                        viewHolder.title.setVisibility(View.VISIBLE);
                        viewHolder.title.setText(StringCodec.urlDecode(entity.story_title));
                    }
                    if (TextUtils.isEmpty(entity.description)) {
                        viewHolder.description.setVisibility(View.GONE);
                        viewHolder.description.setText("");
                    } else {
                        viewHolder.description.setVisibility(View.VISIBLE);
                        viewHolder.description.setText(StringCodec.urlDecode(entity.description));
                    }

                    if (viewHolder.avatar != null) {
                        ImageLoader.loadImage(entity.user_avatar, viewHolder.avatar);
                    }
                    // Falls back to the fixed label "YT推荐" when the item has no channel name.
                    if (entity.channel_name != null && !TextUtils.isEmpty(entity.channel_name)) {
                        viewHolder.galleryName.setText(StringCodec.urlDecode(entity.channel_name));
                    } else {
                        viewHolder.galleryName.setText("YT推荐");
                    }


                    if (viewHolder.time != null) {
                        viewHolder.time.setText(AppUtils.formatTimeAgo(entity.story_create_time));
                    }
                    // Only the first comma-separated tag is shown, prefixed with "#": "cat,dog"
                    // shows "#cat", and tapping it opens SearchActivity with key "cat".
                    if (viewHolder.storyTag != null && entity.story_tag != null && !"".equals(entity.story_tag)) {
                        viewHolder.storyTag.setText("#" + entity.story_tag.split(",")[0]);
                        viewHolder.storyTag.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("key", entity.story_tag.split(",")[0]);
                                UiUtils.startActivity(SearchActivity.class, params);
                            }
                        });
                    }

                    // Tapping the name area opens the author's account page with id, nickname and
                    // avatar, each passed through AppUtils.toSafeString.
                    viewHolder.galleryNameLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("id", AppUtils.toSafeString(entity.user_id));
                                params.put("name", AppUtils.toSafeString(entity.user_nickname));
                                params.put("cover", AppUtils.toSafeString(entity.user_avatar));
                                UiUtils.startActivity(AccountHomeActivity_reverse.class, params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case typeAvatarStory: {
                // Same binding as typeStory; the two types differ only in their server item_type
                // and share one layout.
                try {
                    AppUtils.setPlaceholderColor(entity.gallery_cover_ave, viewHolder.gifImage);
                    AppUtils.setPlaceholderColor(entity.gallery_cover_ave, viewHolder.image);



                    if (viewHolder.image != null) {
                        if (!TextUtils.isEmpty(entity.item_cover_url) && entity.item_cover_url.contains(".gif")) {
                            viewHolder.gifImage.setVisibility(View.VISIBLE);

                            ImageLoader.loadImage(entity.item_cover_url, viewHolder.image,
                                    entity.gif_image, viewHolder.gifImage);
                        } else {
                            viewHolder.gifImage.setVisibility(View.GONE);
                            ImageLoader.loadImage(entity.item_cover_url, viewHolder.image);
                        }
                    }


                    if (TextUtils.isEmpty(entity.story_title)) {
                        viewHolder.title.setVisibility(View.GONE);
                        viewHolder.title.setText("");
                    } else {
                        viewHolder.title.setVisibility(View.VISIBLE);
                        viewHolder.title.setText(StringCodec.urlDecode(entity.story_title));
                    }
                    if (TextUtils.isEmpty(entity.description)) {
                        viewHolder.description.setVisibility(View.GONE);
                        viewHolder.description.setText("");
                    } else {
                        viewHolder.description.setVisibility(View.VISIBLE);
                        viewHolder.description.setText(StringCodec.urlDecode(entity.description));
                    }

                    if (viewHolder.avatar != null) {
                        ImageLoader.loadImage(entity.user_avatar, viewHolder.avatar);
                    }
                    if (entity.channel_name != null && !TextUtils.isEmpty(entity.channel_name)) {
                        viewHolder.galleryName.setText(StringCodec.urlDecode(entity.channel_name));
                    } else {
                        viewHolder.galleryName.setText("YT推荐");
                    }


                    if (viewHolder.time != null) {
                        viewHolder.time.setText(AppUtils.formatTimeAgo(entity.story_create_time));
                    }
                    if (viewHolder.storyTag != null && entity.story_tag != null && !"".equals(entity.story_tag)) {
                        viewHolder.storyTag.setText("#" + entity.story_tag.split(",")[0]);
                        viewHolder.storyTag.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("key", entity.story_tag.split(",")[0]);
                                UiUtils.startActivity(SearchActivity.class, params);
                            }
                        });
                    }

                    viewHolder.galleryNameLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("id", AppUtils.toSafeString(entity.user_id));
                                params.put("name", AppUtils.toSafeString(entity.user_nickname));
                                params.put("cover", AppUtils.toSafeString(entity.user_avatar));
                                UiUtils.startActivity(AccountHomeActivity_reverse.class, params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case typeVideo: {
                try {
                    if (viewHolder.videoView != null) {
                        // A missing video URL is passed as an empty string rather than null,
                        // together with the cover URL for the player's cover image.
                        String url = entity.video_url;
                        if (TextUtils.isEmpty(url)) {
                            url = "";
                        }
                        viewHolder.videoView.setVideoUrl(url, entity.item_cover_url);

                        // video_total_time is split into minutes and seconds without zero padding:
                        // 125 gives "2’5”" and 45 gives "0’45”". Zero or less clears the tag so a
                        // recycled row drops the old duration.
                        if (entity.video_total_time > 0) {
                            final String tag = (entity.video_total_time >= 60) ? entity.video_total_time / 60 + "’" + entity.video_total_time % 60 + "”" : "0’" + entity.video_total_time % 60 + "”";
                            viewHolder.videoView.setTimeTag(tag);
                        } else {
                            viewHolder.videoView.setTimeTag("");
                        }
                    }
                    AppUtils.setPlaceholderColor(entity.gallery_cover_ave, viewHolder.videoView.getCover());
                    if (TextUtils.isEmpty(entity.story_title)) {
                        viewHolder.title.setVisibility(View.GONE);
                        viewHolder.title.setText("");
                    } else {
                        viewHolder.title.setVisibility(View.VISIBLE);
                        viewHolder.title.setText(StringCodec.urlDecode(entity.story_title));
                    }
                    if (entity.channel_name != null && !TextUtils.isEmpty(entity.channel_name)) {
                        viewHolder.galleryName.setText(StringCodec.urlDecode(entity.channel_name));
                    } else {
                        viewHolder.galleryName.setText("YT推荐");
                    }
                    if (viewHolder.avatar != null) {
                        ImageLoader.loadImage(entity.user_avatar, viewHolder.avatar);
                    }

                    if (viewHolder.time != null) {
                        viewHolder.time.setText(AppUtils.formatTimeAgo(entity.story_create_time));
                    }

                    if (viewHolder.storyTag != null && entity.story_tag != null && !"".equals(entity.story_tag)) {
                        viewHolder.storyTag.setText("#" + entity.story_tag.split(",")[0]);
                        viewHolder.storyTag.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("key", entity.story_tag.split(",")[0]);
                                UiUtils.startActivity(SearchActivity.class, params);
                            }
                        });
                    }

                    viewHolder.galleryNameLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("id", AppUtils.toSafeString(entity.user_id));
                                params.put("name", AppUtils.toSafeString(entity.user_nickname));
                                params.put("cover", AppUtils.toSafeString(entity.user_avatar));
                                UiUtils.startActivity(AccountHomeActivity_reverse.class, params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case typeTopic: {
                try {
                    // A topic card shows only its cover and decoded item_title; its tap handler is
                    // set after the switch.
                    ImageLoader.loadImage(entity.item_cover_url, viewHolder.topicImage);
                    viewHolder.topicTitle.setText(StringCodec.urlDecode(entity.item_title));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case typeTopicList: {
                // Rebuilds the whole sub-list on every bind: existing child rows are removed, then
                // one row is inflated per subject item, so a recycled container never keeps rows
                // from an earlier item.
                final List<DataEntity> topicList = entity.subject_items;
                viewHolder.topicContainer.removeAllViews();
                for (int i = 0; i < topicList.size(); i++) {
                    View topicItemView = View.inflate(UiUtils.getContext(),
                            R.layout.item_home_image_card_topic_list_item, null);
                    SimpleDraweeView image = (SimpleDraweeView) topicItemView
                            .findViewById(R.id.topicItem_image);
                    YT_TextView title = (YT_TextView) topicItemView
                            .findViewById(R.id.topicItem_info_title);
                    YT_TextView info1 = (YT_TextView) topicItemView
                            .findViewById(R.id.topicItem_info_1);
                    YT_TextView info2 = (YT_TextView) topicItemView
                            .findViewById(R.id.topicItem_info_2);
                    YT_TextView time = (YT_TextView) topicItemView
                            .findViewById(R.id.item_time);
                    ImageLoader.loadImage(topicList.get(i).item_cover_url, image);
                    title.setText(StringCodec.urlDecode(topicList.get(i).item_title));
                    time.setText(AppUtils.formatTimeAgo(topicList.get(i).update_time));
                    if (TextUtils.isEmpty(topicList.get(i).item_description)) {
                        info1.setVisibility(View.GONE);
                        info2.setVisibility(View.GONE);
                    } else {
                        info1.setVisibility(View.VISIBLE);
                        String itemDescription = StringCodec.urlDecode(topicList.get(i).item_description);
                        // info2 shows the text returned by ellipsizeText. An empty result
                        // hides info2.
                        String typeText2 = StringUtil.ellipsizeText(info1,
                                itemDescription,
                                recyclerView.getMeasuredWidth() - UiUtils.getDimensionOffset(R.dimen.base45dp));
                        if (TextUtils.isEmpty(typeText2)) {
                            info2.setVisibility(View.GONE);
                        } else {
                            info2.setVisibility(View.VISIBLE);
                            info2.setText(typeText2);
                        }
                    }
                    // A final copy of the loop index lets each sub-row's listener open its own
                    // subject item.
                    final int iNow = i;
                    topicItemView
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppUtils.openTopic(topicList.get(iNow).subject_url, topicList.get(iNow).item_title, topicList.get(iNow).item_cover_url, "" + topicList.get(iNow).item_id);
                                }
                            });

                    viewHolder.topicContainer.addView(topicItemView);
                }
            }
            break;
            case typeGallery: {
                try {
                    // Gallery cards have no galleryNameLayout in their holder, so they get no
                    // account link, only the tag and whole-row taps.
                    storyImageList = entity.story_image_list;

                    if (viewHolder.gallery != null) {
                        viewHolder.gallery.setData(entity.story_image_list);
                    }

                    if (TextUtils.isEmpty(entity.story_title)) {
                        viewHolder.title.setVisibility(View.GONE);
                        viewHolder.title.setText("");
                    } else {
                        viewHolder.title.setVisibility(View.VISIBLE);
                        viewHolder.title.setText(StringCodec.urlDecode(entity.story_title));
                    }
                    if (TextUtils.isEmpty(entity.description)) {
                        viewHolder.description.setVisibility(View.GONE);
                        viewHolder.description.setText("");
                    } else {
                        viewHolder.description.setVisibility(View.VISIBLE);
                        viewHolder.description.setText(StringCodec.urlDecode(entity.description));
                    }

                    if (entity.channel_name != null && !TextUtils.isEmpty(entity.channel_name)) {
                        viewHolder.galleryName.setText(StringCodec.urlDecode(entity.channel_name));
                    } else {
                        viewHolder.galleryName.setText("YT推荐");
                    }

                    if (viewHolder.time != null) {
                        viewHolder.time.setText(AppUtils.formatTimeAgo(entity.story_create_time));
                    }
                    if (viewHolder.storyTag != null && entity.story_tag != null && !"".equals(entity
                            .story_tag)) {
                        viewHolder.storyTag.setText("#" + entity.story_tag.split(",")[0]);
                        viewHolder.storyTag.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("key", entity.story_tag.split(",")[0]);
                                UiUtils.startActivity(SearchActivity.class, params);
                            }
                        });
                    }
                } catch (Exception e) {

                }
            }
            default:
                break;
        }
        // Topic cards open their topic; topic-list cards get no whole-row handler because each
        // sub-row handles its own taps; every other type opens the story.
        if (itemType == typeTopic) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.openTopic(entity.subject_url, entity.item_title, entity.item_cover_url, "" + entity.item_id);
                }
            });
        } else if (itemType != typeTopicList) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (entity != null) {
                        // A non-empty activity_url sends the tap to WebViewActivity with the URL
                        // as the intent action. FLAG_ACTIVITY_NEW_TASK is added because Android
                        // requires it when an activity is started from a context that is not
                        // itself an activity.
                        if (entity.activity_url != null && !TextUtils.isEmpty(entity.activity_url)) {
                            Intent intent = new Intent(UiUtils.getContext(), WebViewActivity.class);
                            intent.setAction(entity.activity_url);
                            intent.putExtra("isstory", true);
                            intent.putExtra("title", entity.story_title);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            UiUtils.getContext().startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("storyId", entity.story_id + "");
                            intent.putExtra("storyTitle", entity.story_title + "");
                            intent.putExtra("userNickname", entity.user_nickname + "");
                            intent.putExtra("isStoryList", true);
                            // Passes the ids of every loaded item except topic cards (item_type 6)
                            // as one comma-joined string with a trailing comma, for example
                            // "11,12,", together with limit and channelId as "style".
                            StringBuilder sBuilder = new StringBuilder();
                            for (int i = 0; i < dataList.size(); i++) {
                                // 跳过专题置顶类型
                                if (dataList.get(i).item_type != 6) {
                                    sBuilder.append(dataList.get(i).story_id + ",");
                                }
                            }
                            intent.putExtra("storyIdList", sBuilder.toString());
                            intent.putExtra("limit", limit);
                            intent.putExtra("style", channelId);
                            UiUtils.startActivity(DetailActivity_revise.class, intent);
                        }
                    }
                }
            });
        }
        // Prefetch: once the list is larger than the first page, binding any of its last five
        // items asks for the next page; with 20 items that is positions 15 to 19. A list of
        // exactly start items never reaches this, which is why loadData's success path calls
        // requestLoadMore itself.
        if (dataList.size() > start && position >= dataList.size() - 5) {
            requestLoadMore();
        }
        return false;
    }

    @Override
    public int getDataCount() {
        // A successful refresh without data leaves dataList null, which counts as zero rows.
        return (dataList == null) ? 0 : dataList.size();
    }


    /**
     * Holds the views of one card. Which fields are set depends on the item type in the root
     * view's tag, and fields missing from that layout stay null, which is why bindDataItem
     * null-checks several of them.
     */
    public class ChoiceRecommentListViewHolder extends ViewHolder {

        // 单图类型
        public SimpleDraweeView avatar;

        public SimpleDraweeView image;

        public SimpleDraweeView gifImage;

        public TextView description;
        public TextView time;
        public TextView title;
        public TextView tagText1;
        public TextView tagText2;
        public TextView galleryName;
        public TextView storyTag;

        // 画廊类型
        public ItemGallery gallery;
        public View galleryNameLayout;

        // 视频类型
        public ItemVideoView videoView;
        // 专题置顶类型
        private SimpleDraweeView topicImage;
        private TextView topicTitle;
        // 专题列表类型
        private LinearLayout topicContainer;

        public ChoiceRecommentListViewHolder(View rootView) {
            super(rootView);
            // Paints the card background white, then looks up only the views that exist in the
            // layout chosen for that type.
            rootView.setBackgroundColor(UiUtils.getColor2(R.color.colorWhiteS));
            switch ((Integer) rootView.getTag()) { // tag中存放的是item类型
                // 单图类型
                case typeStory: {
                    image = (SimpleDraweeView) rootView.findViewById(R.id.home_rl_item_iv);
                    gifImage = (SimpleDraweeView) rootView.findViewById(R.id.home_rl_item_iv_gif1);
                    description = (TextView) rootView.findViewById(R.id.home_rl_item_tv);
                    title = (TextView) rootView.findViewById(R.id.home_rl_item_title);
                    tagText1 = (TextView) rootView.findViewById(R.id.homeItemTagText2);
                    tagText2 = (TextView) rootView.findViewById(R.id.homeItemTagText1);
                    avatar = (SimpleDraweeView) rootView.findViewById(R.id.my_head_image);
                    time = (TextView) rootView.findViewById(R.id.item_time);
                    galleryName = (TextView) rootView.findViewById(R.id.homeItemGalleryName);
                    storyTag = (TextView) rootView.findViewById(R.id.homeItemStoryTag);
                    galleryNameLayout = rootView.findViewById(R.id.homeItemGalleryNameLayout);
                }
                break;
                case typeAvatarStory: {
                    image = (SimpleDraweeView) rootView.findViewById(R.id.home_rl_item_iv);
                    gifImage = (SimpleDraweeView) rootView.findViewById(R.id.home_rl_item_iv_gif1);
                    description = (TextView) rootView.findViewById(R.id.home_rl_item_tv);
                    title = (TextView) rootView.findViewById(R.id.home_rl_item_title);
                    tagText1 = (TextView) rootView.findViewById(R.id.homeItemTagText2);
                    tagText2 = (TextView) rootView.findViewById(R.id.homeItemTagText1);
                    avatar = (SimpleDraweeView) rootView.findViewById(R.id.my_head_image);
                    time = (TextView) rootView.findViewById(R.id.item_time);
                    galleryName = (TextView) rootView.findViewById(R.id.homeItemGalleryName);
                    storyTag = (TextView) rootView.findViewById(R.id.homeItemStoryTag);
                    galleryNameLayout = rootView.findViewById(R.id.homeItemGalleryNameLayout);
                }
                break;
                // 画廊类型
                case typeGallery: {
                    gallery = (ItemGallery) rootView.findViewById(R.id.home_itemGallery);
                    description = (TextView) rootView.findViewById(R.id.home_rl_item_tv);
                    title = (TextView) rootView.findViewById(R.id.home_rl_item_title);

                    time = (TextView) rootView.findViewById(R.id.item_time);
                    time = (TextView) rootView.findViewById(R.id.item_time);
                    galleryName = (TextView) rootView.findViewById(R.id.homeItemGalleryName);
                    storyTag = (TextView) rootView.findViewById(R.id.homeItemStoryTag);
                }
                break;
                // 视频类型
                case typeVideo: {
                    videoView = (ItemVideoView) rootView.findViewById(R.id.home_itemVideoView);
                    // Starting a video resets the previously recorded playingVideo. That field is
                    // shared by all holders of this adapter, so at most one inline video keeps
                    // playing.
                    videoView.setOnPlayListener(new VideoPlayListener() {
                        @Override
                        public void onVideoPlay(ItemVideoView videoView) {
                            if (playingVideo != null) {
                                playingVideo.resetView();
                            }
                            playingVideo = videoView;
                        }
                    });
                    title = (TextView) rootView.findViewById(R.id.home_rl_item_title);
                    galleryName = (TextView) rootView.findViewById(R.id.homeItemGalleryName);
                    avatar = (SimpleDraweeView) rootView.findViewById(R.id.my_head_image);
                    time = (TextView) rootView.findViewById(R.id.item_time);
                    storyTag = (TextView) rootView.findViewById(R.id.homeItemStoryTag);
                    galleryNameLayout = rootView.findViewById(R.id.homeItemGalleryNameLayout);
                }
                break;
                case typeTopic: {
                    topicImage = (SimpleDraweeView) rootView
                            .findViewById(R.id.topicItem_image);
                    topicTitle = (TextView) rootView
                            .findViewById(R.id.topicItem_info_title);
                }
                break;
                case typeTopicList: {
                    topicContainer = (LinearLayout) rootView
                            .findViewById(R.id.ll_topic);
                }
                break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRetry() {
        showLoading();
        loadEnabled = false;
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
        loadData();
    }

    /**
     * Highest position whose row has started the slide-in animation; starting at 1 keeps the first
     * two rows from ever animating.
     */
    private int lastAnimatedPosition = 1;
    private int lastPosition = -1;

    /**
     * Loads the first page: asks the refresh endpoint for offset 0 and start items. On success it
     * replaces dataList, sets offset to start and requests the next page at once. Failures and
     * empty results show the footer with a no-data or reload message through showNoMore.
     */
    private synchronized void loadData() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
        if (footView != null) {
            footView.setVisibility(View.GONE);
        }
        Logger.info("接口：" + buildRefreshUrl(channelId));
        Http.getWithBody(buildRefreshUrl(channelId), ChoiceRecommentListAdapter.class, ApiParams.pageParams("0", start + ""), new HomeListBeanV2Parser(), new Http.ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    HomeListBeanV2 homeListBeanV2 = (HomeListBeanV2) result;
                    if (1 != homeListBeanV2.success) {
                        // 没有返回数据时直接显示没有更多的样式
                        if (footView != null) {
                            footView.setVisibility(View.VISIBLE);
                        }
                        showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
                    } else {
                        // Replaces rather than appends, so rows shown from the cache are dropped
                        // here.
                        dataList = homeListBeanV2.data;
                        if (dataList != null) {
                            // Counts the first page as full even if fewer than start items
                            // arrived, which lets requestLoadMore's offset guard pass.
                            offset = start;
                            if (dataList.size() == 0) {
                                notifyDataSetChanged();
                                showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
                            } else {
                                notifyDataSetChanged();
                                // Asks for the second page right away, because the bind-time
                                // trigger only fires once the list is larger than start.
                                requestLoadMore();
                            }
                        } else {
                            notifyDataSetChanged();
                            showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (footView != null) {
                        footView.setVisibility(View.VISIBLE);
                    }
                    showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
                }
            }

            @Override
            public void onError(String msg) {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                Logger.error(msg);
                if (footView != null) {
                    footView.setVisibility(View.VISIBLE);
                }
                // Uses the reload tip instead of the no-data tip, so the footer reflects a failed
                // request rather than an empty channel.
                showNoMore(UiUtils.getString2(R.string.reloadTip));
            }

            @Override
            public void saveJson(String str) {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                    footView.setVisibility(View.VISIBLE);
                }
                // 按频道id缓存返回的json
                if ("1".equals(channelId)) {
                    AppUtils.getPrefs().edit().putString("CACHE_HOME_LIST", str).commit();
                } else if ("3".equals(channelId)) {
                    AppUtils.getPrefs().edit().putString("CACHE_VIEDO_LIST", str).commit();
                }

            }
        });
    }


    public void smoothScrollToNext(int position) {
        // Ignores positions outside dataList. The last index is passed as is and any other index
        // is passed as index plus one; both go to the RecyclerView as adapter positions.
        if (position > -1 && dataList != null && position < dataList.size()) {
            if (position == dataList.size() - 1) {
                recyclerView.smoothScrollToPosition(position);
            } else {
                recyclerView.smoothScrollToPosition(position + 1);
            }

        }
    }

    public void stopPlaybackAndLoading() {
        //当不在最顶部的时候暂停视频的播放
        if (playingVideo != null) {
            playingVideo.resetView();
        }

        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        loadEnabled = false;
    }
}
