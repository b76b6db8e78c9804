/*
 * Feeds a RecyclerView with one home channel's cards: a first page comes from the channel's
 * refresh endpoint, later pages from the plain channel endpoint, and each DataEntity is drawn as
 * one of six card layouts chosen by its item_type. loadFirstPage replaces listData, sets offset to
 * start and at once calls requestLoadMore, while bindDataItem calls requestLoadMore again once
 * binding reaches the last five rows. offset and the inherited loadEnabled flag together decide
 * whether a page request may go out. lastAnimatedPosition and playingView are shared by all
 * holders, and each holder looks up only its own card's child views, chosen by the int tag on its
 * item view.
 */
package com.eldevel.yuntooapk.activity.adapter;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.eldevel.yuntooapk.utils.StringCodec;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.StringUtil;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.image.ImageLoader;
import com.eldevel.yuntooapk.view.ItemGallery;
import com.eldevel.yuntooapk.view.ItemVideoView;
import com.eldevel.yuntooapk.view.YT_TextView;
import com.eldevel.yuntooapk.view.pullrefreshlayout.RefreshLayout2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述：故事适配器
 */
public class RecommentAdapter extends BaseRecyclerViewAdapter {

    /**
     * Set from outside; both loaders turn its spinner on or off, and every use is null-checked.
     */
    public RefreshLayout2 refreshLayout;
    /**
     * Server-side index of the next page to fetch. loadFirstPage sets it to start after a first
     * page, and each successful load-more adds limit, so with the defaults it runs 10, 20, 30.
     */
    private int offset = 0;
    /**
     * Page size sent with each load-more request, also handed to the detail screen as the "limit"
     * extra.
     */
    private int limit = 10;
    /**
     * Count asked for by the first-page refresh request, and the paging threshold: requestLoadMore
     * does nothing while offset is below it, and bindDataItem only prefetches once listData holds
     * more than this many items.
     */
    private int start = 10;//调接口开始的位置
    /**
     * View-type codes, numerically equal to the item_type values they stand for, so getItemType
     * maps 1 to 4, 6 and 7 onto themselves; the literal cases in detachHolder, bindDataItem and
     * the holder constructor use the same numbers.
     */
    private final int typeGif = 1;
    private final int typeStory = 2;
    private final int typeGallery = 3;
    private final int typeVideo = 4;
    private final int typeTopic = 6;
    private final int typeTopicList = 7;
    /**
     * Items backing the adapter. A successful first-page response replaces it wholesale, and it
     * becomes null if that response carries no data list; each load-more appends to it.
     * getDataCount treats null as empty.
     */
    public List<DataEntity> listData = new ArrayList<>();
    /**
     * When true, each appended page's story ids are posted on the default EventBus as a
     * StoryIdsEvent together with initialPosition.
     */
    private boolean eventEnabled = false;
    /**
     * Highest position bound so far with the slide-in animation; only positions above it animate.
     * Starting at 1 keeps the first two rows static on first display.
     */
    private int lastAnimatedPosition = 1;// 已经展示动画的item
    /**
     * Channel key spliced into both request URLs; "1" and "3" also choose the SharedPreferences
     * key that caches the first page's raw JSON, and the value goes to the detail screen as
     * "style".
     */
    private String channelType;
    /**
     * Sent unchanged with every StoryIdsEvent.
     */
    private int initialPosition = -1;
    /**
     * The video card currently playing, shared across holders so starting one video resets the one
     * before it; detachHolder also resets a playing video as its card leaves the window.
     */
    private ItemVideoView playingView;
    /**
     * Image list of the gallery card bound most recently.
     */
    private List<ImageListEntry> storyImages;

    public RecommentAdapter() {
    }

    /**
     * Endpoint for a channel's first page, e.g. BASE_URL + "v2/home/channel/1/refresh/" for
     * channel "1".
     */
    private String buildRefreshUrl(String channel) {
        return AppConfig.BASE_URL + "v2/home/channel/" + channel + "/refresh/";
    }

    /**
     * Endpoint for further pages of a channel, paged by the offset and limit params sent with it.
     */
    private String buildChannelUrl(String channel) {
        return AppConfig.BASE_URL + "v2/home/channel/" + channel + "/";
    }

    /**
     * 下拉刷写新数据
     */
    private synchronized void loadFirstPage() {
        // The spinner goes on and the footer is hidden while the first page is requested with
        // offset "0" and count start. The spinner is turned off only in saveJson and onError, not
        // in onSuccess.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
        if (footView != null) {
            footView.setVisibility(View.GONE);
        }
        Logger.info("接口：" +buildRefreshUrl(channelType));

        Http.getWithBody(buildRefreshUrl(channelType), RecommentAdapter.class, ApiParams.pageParams("0", start + ""),
                new HomeListBeanV2Parser(), new Http.ResponseCallback() {
                    @Override
                    public void onSuccess(Object homeListBeanV2) {
                        try {
                            HomeListBeanV2 result = (HomeListBeanV2) homeListBeanV2;
                            // Only success == 1 counts; any other value shows the footer with the
                            // no-data tip.
                            if (1 == result.success) {
                                // Replaces rather than merges, so a refresh discards every page
                                // loaded before it.
                                listData = result.data;
                                if (listData != null) {
                                    // The first page covered indexes 0 to start - 1, so the next
                                    // request begins at start; this also satisfies the offset >=
                                    // start guard in requestLoadMore.
                                    offset = start;
                                    if (listData.size() == 0) {
                                        //没有获取到数据
                                        showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
                                    } else {
                                        //获取数据正常
                                        notifyDataSetChanged();
                                        // Chains straight into the second page instead of waiting
                                        // for a scroll, since bindDataItem only prefetches once
                                        // the list is longer than start.
                                        requestLoadMore();
                                    }
                                } else {
                                    //接口调通 数据为空
                                    showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
                                }
                            } else {
                                if (footView != null) {
                                    footView.setVisibility(View.VISIBLE);
                                }
                                // A non-success answer is shown the same way as an empty list.
                                showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (footView != null) {
                                footView.setVisibility(View.VISIBLE);
                            }
                            // A cast or handling error while reading the result ends in the same
                            // footer and no-data tip.
                            showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
                        }
                    }

                    @Override
                    public void onError(String code) {
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                        Logger.error(code);
                        if (footView != null) {
                            footView.setVisibility(View.VISIBLE);
                        }
                        // A network failure shows the retry tip, unlike the no-data tip used when
                        // the server answers but yields nothing.
                        showNoMore(UiUtils.getString2(R.string.reloadTip));
                    }

                    @Override
                    public void saveJson(String homeJson) {
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                            footView.setVisibility(View.VISIBLE);
                        }
                        // Only channels "1" and "3" cache the raw first-page JSON, each under its
                        // own preferences key; other channels store nothing. commit() writes
                        // synchronously.
                        if ("1".equals(channelType)) {
                            AppUtils.getPrefs().edit().putString("CACHE_HOME_LIST", homeJson).commit();
                        } else if ("3".equals(channelType)) {
                            AppUtils.getPrefs().edit().putString("CACHE_VIEDO_LIST", homeJson).commit();
                        }
                    }
                });
    }

    /**
     * Fetches the next page at offset with size limit and appends it. loadEnabled acts as an
     * in-flight flag: it is set here and cleared only by onError and saveJson, so a second call
     * while a request is pending only logs. A null listData stops paging by letting the footer
     * auto-hide.
     */
    @Override
    protected void requestLoadMore() {
        Logger.info("当前进入了loadMore方法");
        Logger.info("当前LoadMore" + "  offset"+ offset + "  start"+ start + "  limit"+ limit + " isLoadMore"+ loadEnabled);
        // The guard fails until a first page has succeeded, because offset starts at 0 while start
        // is 10.
        if (offset >= start) {
            if (listData == null) {
                Logger.info("当前listData为空");
                setFootAutoHide(true);
            } else if (!loadEnabled) {
                loadEnabled = true;
                // footAutoHide false keeps the footer up as a loading row during the request.
                footAutoHide = false;
                Logger.info("进入了网络请求的方法中");
                if (footView != null && recyclerView != null) {
                    footView.setVisibility(View.VISIBLE);
                }
                Http.getWithBody(buildChannelUrl(channelType), RecommentAdapter.class, ApiParams.pageParams(offset + "", limit + ""), new HomeListBeanV2Parser(), new Http.ResponseCallback() {
                    @Override
                    public void onSuccess(Object homeListBeanV2) {
                        try {
                            HomeListBeanV2 result = (HomeListBeanV2) homeListBeanV2;
                            // A failed flag or null data hides the footer and sets it to
                            // auto-hide; offset is not advanced in that case.
                            if (1 == result.success && result.data!= null) {

                                // New items join the same list the first page installed, so
                                // positions continue across pages.
                                listData.addAll(result.data);
                                Logger.info("当前执行了添加数据的方法");
                                Logger.info("当前添加后的集合大小" + listData.size());
                                if (eventEnabled) {
                                    List<String> storyIds = new ArrayList<>();
                                    // Collects ids from index offset to the end, which is the page
                                    // just appended when the list held offset items before it;
                                    // e.g. offset 10 with ten new items gives the ids at 10 to 19.
                                    for (int i = offset; i < listData.size(); i++) {
                                        storyIds.add(listData.get(i).story_id + "");
                                    }
                                    // Posted on the default EventBus, so any subscriber registered
                                    // there receives the new ids.
                                    org.greenrobot.eventbus.EventBus.getDefault().post(new StoryIdsEvent(storyIds, initialPosition));
                                }
                                // Advances by limit, not by the number of items actually returned.
                                offset += limit;
                                // The inserted range starts at the old size plus one: with 10
                                // items before and 10 new ones it is 20 - 10 + 1 = 11, with a
                                // count of 10.
                                notifyItemRangeInserted(listData.size() - result.data.size() + 1, result.data.size());
                            } else {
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
                    public void onError(String code) {
                        // Clearing the flag lets a later scroll or retry ask for the same offset
                        // again, since offset was not advanced.
                        loadEnabled = false;
                        Logger.error(code);
                        setFootAutoHide(true);
                    }

                    @Override
                    public void saveJson(String homeJson) {
                        // Releases the in-flight flag once the raw response has been delivered.
                        loadEnabled = false;
                    }
                });
            } else {
                Logger.info("没有进入到网络请求的方法中");
            }
        }
    }


    /**
     * Every view type shares one holder class, which picks the child views to look up from the
     * item view's tag.
     */
    @Override
    protected BaseRecyclerViewAdapter.ViewHolder createViewHolder(View itemView) {
        return new ChoiceRecommentListViewHolder(itemView);
    }

    /**
     * Inflates the layout for a view type; any other type, such as the -1 from getItemType, leaves
     * the view null.
     */
    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case typeGif:
                view =  UiUtils.inflateView(R.layout.item_home_image_card_gif);
                break;
            case typeStory:
                view = UiUtils.inflateView(R.layout.item_home_image_card_story);
                break;
            case typeGallery:
                view = UiUtils.inflateView(R.layout.item_home_image_card_gallery);
                break;
            case typeVideo:
                view = UiUtils.inflateView(R.layout.item_home_image_card_video);
                break;
            case typeTopic:
                view = UiUtils.inflateView(R.layout.item_home_image_card_topic);
                break;
            case typeTopicList:
                view = UiUtils.inflateView(R.layout.item_home_image_card_topic_list);
                break;
        }
        return view;
    }


    /**
     * Translates the item's item_type into a view type. The six known codes map to constants of
     * the same value; any other code, or a null listData, gives -1.
     */
    @Override
    protected int getItemType(int position) {
        int type = -1;
        if (listData != null) {
            switch (listData.get(position).item_type) {
                case 1://gif
                    type = typeGif;
                    break;
                case 2://story
                    type = typeStory;
                    break;
                case 3://画集
                    type = typeGallery;
                    break;
                case 4:
                    type = typeVideo;
                    break;
                case 6:
                    type = typeTopic;
                    break;
                case 7:
                    type = typeTopicList;
                    break;
                default:
                    break;
            }
        }
        return type;
    }

    /**
     * Routed through the public detachHolder so the same reset can also be called directly.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        detachHolder((BaseRecyclerViewAdapter.ViewHolder) holder);
    }

    /**
     * Runs the base behaviour first, then, for video cards, resets the player if it is playing, so
     * a card scrolled off screen stops playback.
     */
    public void detachHolder(BaseRecyclerViewAdapter.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        if (holder instanceof ChoiceRecommentListViewHolder) {
            ChoiceRecommentListViewHolder choiceRecommentListViewHolder = (ChoiceRecommentListViewHolder) holder;
            // The tag is read as an int; 4 is the video card's value.
            switch ((int) holder.itemView.getTag()) {
                case 4:
                    if (choiceRecommentListViewHolder.videoView != null) {
                        if (choiceRecommentListViewHolder.videoView.isPlay()) {
                            choiceRecommentListViewHolder.videoView.resetView();
                        }
                    }
                    break;
            }
        }
        // Padding is zeroed last in case the card left while its slide-in animation was still
        // running.
        holder.itemView.setPadding(0, 0, 0, 0);
    }


    /**
     * Binds the item at position and wires its taps. A row further down than any seen so far
     * slides in by animating its top padding; the switch fills whichever views the item kind has,
     * hiding and clearing empty optional text so a recycled holder shows nothing stale; near the
     * end of a long list it asks for the next page.
     */
    @Override
    protected boolean bindDataItem(ViewHolder holder, final int position, int itemType) {
        final ChoiceRecommentListViewHolder recommentListViewHolder = (ChoiceRecommentListViewHolder) holder;
        // Slide-in: top padding starts at 100dp and animates to 0 over 1000 ms, only for positions
        // past lastAnimatedPosition.
        if (position > lastAnimatedPosition) {
            holder.itemView.setPadding(0, UiUtils.getDimensionOffset(R.dimen.base100dp), 0, 0);
            ValueAnimator valueAnimator = ValueAnimator.ofInt(UiUtils.getDimensionOffset(R.dimen.base100dp), 0).setDuration(1000);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int padding = (int) animation.getAnimatedValue();
                    holder.itemView.setPadding(0, padding, 0, 0);
                }
            });
            valueAnimator.start();
        }
        // The mark follows every bound position above 1, including rows scrolled back to; after
        // binding 8 and then 3 the mark is 3, so 4 animates again on the way down.
        if (position > 1) {
            lastAnimatedPosition = position;
        }
        final DataEntity recommentListBeans = listData.get(position);

        switch (itemType) {
            case 1://gif
                try {
                    // 根据颜色值来设置占位图的底色
                    AppUtils.setPlaceholderColor(recommentListBeans.gallery_cover_ave, recommentListViewHolder.gifIconView);
                    AppUtils.setPlaceholderColor(recommentListBeans.gallery_cover_ave, recommentListViewHolder.thumbnailView);
                    /**
                     * 显示gif动图
                     */
                    if (recommentListViewHolder.thumbnailView != null) {
                        recommentListViewHolder.gifIconView.setVisibility(View.VISIBLE);
                        // Gif cards always show the badge and hand both the still cover and
                        // gif_image to the loader.
                        ImageLoader.loadImage(recommentListBeans.item_cover_url, recommentListViewHolder.thumbnailView, recommentListBeans.gif_image,
                                recommentListViewHolder.gifIconView);
                    }
                    // An empty title hides the view and clears its text; otherwise the URL-decoded
                    // title is shown. Every card kind repeats this for titles and descriptions.
                    if (TextUtils.isEmpty(recommentListBeans.story_title)) {
                        recommentListViewHolder.titleText.setVisibility(View.GONE);
                        recommentListViewHolder.titleText.setText("");
                    } else {
                        recommentListViewHolder.titleText.setVisibility(View.VISIBLE);
                        recommentListViewHolder.titleText.setText(StringCodec.urlDecode(recommentListBeans.story_title));
                    }
                    if (TextUtils.isEmpty(recommentListBeans.description)) {
                        recommentListViewHolder.descriptionText.setVisibility(View.GONE);
                        recommentListViewHolder.descriptionText.setText("");
                    } else {
                        recommentListViewHolder.descriptionText.setVisibility(View.VISIBLE);
                        recommentListViewHolder.descriptionText.setText(StringCodec.urlDecode(recommentListBeans.description));
                    }
                    recommentListViewHolder.nicknameText.setText(StringCodec.urlDecode(recommentListBeans.user_nickname));
                    if (recommentListViewHolder.avatarView != null) {
                        ImageLoader.loadImage(recommentListBeans.user_avatar, recommentListViewHolder.avatarView);
                    }
                    if (recommentListViewHolder.timeText != null) {
                        recommentListViewHolder.timeText.setText(AppUtils.formatTimeAgo(recommentListBeans.story_create_time));
                    }
                    // Tapping the author row opens the account home with the user's id, nickname
                    // and avatar passed through toSafeString; any exception while building or
                    // starting it is only printed.
                    recommentListViewHolder.galleryNameLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Map<String, String> params = new HashMap<>();
                                params.put("id", AppUtils.toSafeString(recommentListBeans.user_id));
                                params.put("name", AppUtils.toSafeString(recommentListBeans.user_nickname));
                                params.put("cover", AppUtils.toSafeString(recommentListBeans.user_avatar));
                                UiUtils.startActivity(AccountHomeActivity_reverse.class, params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2://story
                try {
                    // 根据颜色值来设置占位图的底色
                    AppUtils.setPlaceholderColor(recommentListBeans.gallery_cover_ave, recommentListViewHolder.gifIconView);
                    AppUtils.setPlaceholderColor(recommentListBeans.gallery_cover_ave, recommentListViewHolder.thumbnailView);
                    /**
                     * 如果是gif的话，就需要显示出来并显示动画
                     */
                    if (recommentListViewHolder.thumbnailView != null) {
                        // Story cards show the gif badge and animated load only when the cover URL
                        // contains ".gif"; otherwise the badge is hidden and a still image loads,
                        // so a recycled holder does not keep an old badge.
                        if (!TextUtils.isEmpty(recommentListBeans.item_cover_url)
                                && recommentListBeans.item_cover_url.contains(".gif")) {
                            recommentListViewHolder.gifIconView.setVisibility(View.VISIBLE);
                            ImageLoader.loadImage(recommentListBeans.item_cover_url, recommentListViewHolder.thumbnailView, recommentListBeans.gif_image, recommentListViewHolder.gifIconView);
                        } else {
                            recommentListViewHolder.gifIconView.setVisibility(View.GONE);
                            ImageLoader.loadImage(recommentListBeans.item_cover_url, recommentListViewHolder.thumbnailView);

                        }
                    }
                    if (TextUtils.isEmpty(recommentListBeans.story_title)) {
                        recommentListViewHolder.titleText.setVisibility(View.GONE);
                        recommentListViewHolder.titleText.setText("");
                    } else {
                        recommentListViewHolder.titleText.setVisibility(View.VISIBLE);
                        recommentListViewHolder.titleText.setText(StringCodec.urlDecode(recommentListBeans.story_title));
                    }
                    if (TextUtils.isEmpty(recommentListBeans.description)) {
                        recommentListViewHolder.descriptionText.setVisibility(View.GONE);
                        recommentListViewHolder.descriptionText.setText("");
                    } else {
                        recommentListViewHolder.descriptionText.setVisibility(View.VISIBLE);
                        recommentListViewHolder.descriptionText.setText(StringCodec.urlDecode(recommentListBeans.description));
                    }
                    if (recommentListViewHolder.avatarView != null) {
                        ImageLoader.loadImage(recommentListBeans.user_avatar, recommentListViewHolder.avatarView);
                    }
                    recommentListViewHolder.nicknameText.setText(StringCodec.urlDecode(recommentListBeans.user_nickname));
                    if (recommentListViewHolder.timeText != null) {
                        recommentListViewHolder.timeText.setText(AppUtils.formatTimeAgo(recommentListBeans.story_create_time));
                    }
                    // Shows only the first comma-separated tag with a "#" prefix, e.g.
                    // "travel,food" gives "#travel"; tapping it opens search with that tag as
                    // "key". A null or empty tag leaves the view as it was.
                    if (recommentListViewHolder.storyTagText != null && recommentListBeans.story_tag != null && !"".equals(recommentListBeans.story_tag)) {
                        recommentListViewHolder.storyTagText.setText("#" + recommentListBeans.story_tag.split(",")[0]);
                        recommentListViewHolder.storyTagText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Map<String, String> data = new HashMap<>();
                                data.put("key", recommentListBeans.story_tag.split(",")[0]);
                                UiUtils.startActivity(SearchActivity.class, data);
                            }
                        });
                    }
                    // 用户点击了昵称或者头像
                    recommentListViewHolder.galleryNameLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Map<String, String> params = new HashMap<>();
                                params.put("id", AppUtils.toSafeString(recommentListBeans.user_id));
                                params.put("name", AppUtils.toSafeString(recommentListBeans.user_nickname));
                                params.put("cover", AppUtils.toSafeString(recommentListBeans.user_avatar));
                                UiUtils.startActivity(AccountHomeActivity_reverse.class, params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3://画集
                try {
                    // Gallery cards write the adapter-wide field, so storyImages holds the list of
                    // whichever gallery was bound last. Exceptions in this case are swallowed
                    // without printing.
                    storyImages = recommentListBeans.story_image_list;
                    if (recommentListViewHolder.galleryView != null) {
                        recommentListViewHolder.galleryView.setData(recommentListBeans.story_image_list);
                    }
                    if (TextUtils.isEmpty(recommentListBeans.story_title)) {
                        recommentListViewHolder.titleText.setVisibility(View.GONE);
                        recommentListViewHolder.titleText.setText("");
                    } else {
                        recommentListViewHolder.titleText.setVisibility(View.VISIBLE);
                        recommentListViewHolder.titleText.setText(StringCodec.urlDecode(recommentListBeans.story_title));
                    }
                    if (TextUtils.isEmpty(recommentListBeans.description)) {
                        recommentListViewHolder.descriptionText.setVisibility(View.GONE);
                        recommentListViewHolder.descriptionText.setText("");
                    } else {
                        recommentListViewHolder.descriptionText.setVisibility(View.VISIBLE);
                        recommentListViewHolder.descriptionText.setText(StringCodec.urlDecode(recommentListBeans.description));
                    }
                    recommentListViewHolder.nicknameText.setText(StringCodec.urlDecode(recommentListBeans.user_nickname));
                    if (recommentListViewHolder.timeText != null) {
                        recommentListViewHolder.timeText.setText(AppUtils.formatTimeAgo(recommentListBeans.story_create_time));
                    }
                    if (recommentListViewHolder.storyTagText != null && recommentListBeans.story_tag != null && !"".equals(recommentListBeans.story_tag)) {
                        recommentListViewHolder.storyTagText.setText("#" + recommentListBeans.story_tag.split(",")[0]);
                        recommentListViewHolder.storyTagText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Map<String, String> data = new HashMap<>();
                                data.put("key", recommentListBeans.story_tag.split(",")[0]);
                                UiUtils.startActivity(SearchActivity.class, data);
                            }
                        });
                    }
                } catch (Exception e) {
                }
                break;
            case 4:
                try {
                    if (recommentListViewHolder.videoView != null) {
                        String video_url = recommentListBeans.video_url;
                        // A null or empty URL becomes "", so setVideoUrl always receives a string.
                        if (TextUtils.isEmpty(video_url)) {
                            video_url = "";
                        }
                        recommentListViewHolder.videoView.setVideoUrl(video_url, recommentListBeans.item_cover_url);
                        // video_total_time is treated as seconds and shown as minutes’seconds”:
                        // 125 gives "2’5”", 45 gives "0’45”", and 0 or less clears the tag.
                        if (recommentListBeans.video_total_time > 0) {
                            String timeTag;
                            if (recommentListBeans.video_total_time >= 60) {
                                timeTag = recommentListBeans.video_total_time / 60 + "’" + recommentListBeans.video_total_time % 60 + "”";
                            } else {
                                timeTag = "0’" + recommentListBeans.video_total_time % 60 + "”";
                            }
                            recommentListViewHolder.videoView.setTimeTag(timeTag);
                        } else {
                            recommentListViewHolder.videoView.setTimeTag("");
                        }
                    }
                    // 根据颜色值来设置占位图的底色
                    AppUtils.setPlaceholderColor(recommentListBeans.gallery_cover_ave, recommentListViewHolder.videoView.getCover());
                    if (TextUtils.isEmpty(recommentListBeans.story_title)) {
                        recommentListViewHolder.titleText.setVisibility(View.GONE);
                        recommentListViewHolder.titleText.setText("");
                    } else {
                        recommentListViewHolder.titleText.setVisibility(View.VISIBLE);
                        recommentListViewHolder.titleText.setText(StringCodec.urlDecode(recommentListBeans.story_title));
                    }
                    if (TextUtils.isEmpty(recommentListBeans.description)) {
                        recommentListViewHolder.descriptionText.setVisibility(View.GONE);
                        recommentListViewHolder.descriptionText.setText("");
                    } else {
                        recommentListViewHolder.descriptionText.setVisibility(View.VISIBLE);
                        recommentListViewHolder.descriptionText.setText(StringCodec.urlDecode(recommentListBeans.description));
                    }
                    recommentListViewHolder.nicknameText.setText(StringCodec.urlDecode(recommentListBeans.user_nickname));
                    if (recommentListViewHolder.avatarView != null) {
                        ImageLoader.loadImage(recommentListBeans.user_avatar, recommentListViewHolder.avatarView);
                    }
                    if (recommentListViewHolder.timeText != null) {
                        recommentListViewHolder.timeText.setText(AppUtils.formatTimeAgo(recommentListBeans.story_create_time));
                    }
                    if (recommentListViewHolder.storyTagText != null && recommentListBeans.story_tag != null && !"".equals(recommentListBeans.story_tag)) {
                        recommentListViewHolder.storyTagText.setText("#" + recommentListBeans.story_tag.split(",")[0]);
                        recommentListViewHolder.storyTagText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Map<String, String> data = new HashMap<>();
                                data.put("key", recommentListBeans.story_tag.split(",")[0]);
                                UiUtils.startActivity(SearchActivity.class, data);
                            }
                        });
                    }
                    // 用户点击了昵称或者头像
                    recommentListViewHolder.galleryNameLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Map<String, String> params = new HashMap<>();
                                params.put("id", AppUtils.toSafeString(recommentListBeans.user_id));
                                params.put("name", AppUtils.toSafeString(recommentListBeans.user_nickname));
                                params.put("cover", AppUtils.toSafeString(recommentListBeans.user_avatar));
                                UiUtils.startActivity(AccountHomeActivity_reverse.class, params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 6:
                try {
                    // Topic cards use item_title, item_description and update_time rather than the
                    // story fields.
                    ImageLoader.loadImage(recommentListBeans.item_cover_url, recommentListViewHolder.topicImage);
                    recommentListViewHolder.topicTitleText.setText(StringCodec.urlDecode(recommentListBeans.item_title));
                    recommentListViewHolder.topicTimeText.setText(AppUtils.formatTimeAgo(recommentListBeans.update_time));
                    if (TextUtils.isEmpty(recommentListBeans.item_description)) {
                        recommentListViewHolder.topicInfoText1.setVisibility(View.GONE);
                        recommentListViewHolder.topicInfoText2.setVisibility(View.GONE);
                    } else {
                        recommentListViewHolder.topicInfoText1.setVisibility(View.VISIBLE);
                        // The width offered is the RecyclerView's measured width minus 45dp.
                        // topicInfoText1 gets no setText here; whatever ellipsizeText returns goes
                        // into the second line, which is hidden when that result is empty.
                        String singleInfo1 = StringUtil.ellipsizeText(recommentListViewHolder.topicInfoText1, StringCodec.urlDecode(recommentListBeans.item_description), recyclerView.getMeasuredWidth() - UiUtils.getDimensionOffset(R.dimen.base45dp));
                        if (TextUtils.isEmpty(singleInfo1)) {
                            recommentListViewHolder.topicInfoText2.setVisibility(View.GONE);
                        } else {
                            recommentListViewHolder.topicInfoText2.setVisibility(View.VISIBLE);
                            recommentListViewHolder.topicInfoText2.setText(singleInfo1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                break;
            case 7:
                /**
                 * 动态添加
                 */
                final List<DataEntity> subject_items = recommentListBeans.subject_items;
                // Rows from an earlier binding of this recycled holder are removed before one row
                // is inflated per subject item.
                recommentListViewHolder.topicContainer.removeAllViews();
                for (int i = 0; i < subject_items.size(); i++) {
                    View itemView = View.inflate(UiUtils.getContext(), R.layout.item_home_image_card_topic_list_item, null);// 行
                    SimpleDraweeView imageView = (SimpleDraweeView) itemView.findViewById(R.id.topicItem_image);
                    YT_TextView infoTitle = (YT_TextView) itemView.findViewById(R.id.topicItem_info_title);
                    YT_TextView info1 = (YT_TextView) itemView.findViewById(R.id.topicItem_info_1);
                    YT_TextView info2 = (YT_TextView) itemView.findViewById(R.id.topicItem_info_2);
                    YT_TextView timeText = (YT_TextView) itemView.findViewById(R.id.item_time);
                    // Each row shows a decoded title, a time-ago from update_time and the cover
                    // image, with the same two-line description split as the single topic card.
                    infoTitle.setText(StringCodec.urlDecode(subject_items.get(i).item_title));
                    timeText.setText(AppUtils.formatTimeAgo(subject_items.get(i).update_time));
                    ImageLoader.loadImage(subject_items.get(i).item_cover_url, imageView);
                    if (TextUtils.isEmpty(subject_items.get(i).item_description)) {
                        info1.setVisibility(View.GONE);
                        info2.setVisibility(View.GONE);
                    } else {
                        info1.setVisibility(View.VISIBLE);
                        String singleInfo1 = StringUtil.ellipsizeText(info1, StringCodec.urlDecode(subject_items.get(i).item_description), recyclerView.getMeasuredWidth() - UiUtils.getDimensionOffset(R.dimen.base45dp));
                        if (TextUtils.isEmpty(singleInfo1)) {
                            info2.setVisibility(View.GONE);
                        } else {
                            info2.setVisibility(View.VISIBLE);
                            info2.setText(singleInfo1);
                        }
                    }
                    // A final copy of the loop index lets each row's listener open its own subject
                    // item.
                    final int itemIndex = i;
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.openTopic(subject_items.get(itemIndex).subject_url, subject_items.get(itemIndex).item_title, subject_items.get(itemIndex).item_cover_url, subject_items.get(itemIndex).item_id + "");
                        }
                    });
                    recommentListViewHolder.topicContainer.addView(itemView);
                }

                break;
            default:
                break;
        }

        /**
         * 点击进入详情
         */
        if (itemType == 6) {
            // Whole-card taps: a topic opens its subject page, a topic list gets no card listener
            // because each row has its own, and every other kind opens either a web page or the
            // detail screen.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //主题跳转
                    AppUtils.openTopic(recommentListBeans.subject_url, recommentListBeans.item_title, recommentListBeans.item_cover_url, recommentListBeans.item_id + "");
                }
            });
        } else if (itemType != 7) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recommentListBeans == null) {
                        return;
                    }
                    // A non-empty activity_url wins: it becomes the Intent action for
                    // WebViewActivity, started through UiUtils.getContext() with
                    // FLAG_ACTIVITY_NEW_TASK.
                    if (recommentListBeans.activity_url != null && !TextUtils.isEmpty(recommentListBeans.activity_url)) {
                        Intent intent = new Intent(UiUtils.getContext(), WebViewActivity.class);
                        intent.setAction(recommentListBeans.activity_url);
                        intent.putExtra("isstory", true);
                        intent.putExtra("title", recommentListBeans.story_title);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        UiUtils.getContext().startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        // Otherwise the detail screen gets the story's id, title and nickname,
                        // each turned into a string by concatenation with "".
                        intent.putExtra("storyId", "" + recommentListBeans.story_id);
                        intent.putExtra("storyTitle", "" + recommentListBeans.story_title);
                        intent.putExtra("userNickname", "" + recommentListBeans.user_nickname);
                        intent.putExtra("isStoryList", true);
                        // Joins the ids of every loaded item, each followed by a comma, so ids 5
                        // and 8 give "5,8,".
                        StringBuilder storyIds = new StringBuilder();
                        for (int i = 0; i < listData.size(); i++) {
                            storyIds.append(listData.get(i).story_id + ",");
                        }
                        intent.putExtra("storyIdList", storyIds.toString());
                        intent.putExtra("limit", limit);
                        intent.putExtra("style",channelType);
                        UiUtils.startActivity(DetailActivity_revise.class, intent);
                    }
                }
            });
        }

        // Prefetches only once the list has grown past the first page; with 20 items, binding
        // position 15 or later calls requestLoadMore, whose loadEnabled flag keeps a pending
        // request from being sent twice.
        if (listData.size() > start && position >= listData.size() - 5) {
            requestLoadMore();
        }
        return false;
    }

    @Override
    public int getDataCount() {
        // A null listData counts as zero rows.
        return listData == null ? 0 : listData.size();
    }


    /**
     * Clears the in-flight flag before reloading from scratch, so load-more is free to run once
     * the new first page arrives.
     */
    @Override
    public void onRetry() {
        showLoading();
        loadEnabled = false;
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
        loadFirstPage();
    }


    /**
     * Holds the child views of one card. Which fields get set depends on the item view's tag,
     * whose values match the view-type constants; the rest stay null, which is why bindDataItem
     * null-checks views that some layouts lack.
     */
    public class ChoiceRecommentListViewHolder extends ViewHolder {

        public SimpleDraweeView thumbnailView;
        public SimpleDraweeView gifIconView;
        public TextView descriptionText;//画集描述
        public TextView titleText;//画集标题
        public TextView timeText;
        public TextView nicknameText;//昵称
        public TextView tagText1;//tag1
        public TextView tagText2;
        public TextView storyTagText;
        public ItemVideoView videoView;
        public ItemGallery galleryView;
        public SimpleDraweeView avatarView;
        private SimpleDraweeView topicImage;
        private YT_TextView topicTitleText;
        private YT_TextView topicInfoText1;
        private YT_TextView topicInfoText2;
        private YT_TextView topicTimeText;
        private LinearLayout topicContainer;

        public View galleryNameLayout;

        public ChoiceRecommentListViewHolder(View itemView) {
            super(itemView);
            // Every card kind gets the same white background.
            itemView.setBackgroundColor(UiUtils.getColor2(R.color.colorWhiteS));
            switch ((int) itemView.getTag()) {
                case 1:
                    // gif
                    thumbnailView = (SimpleDraweeView) itemView.findViewById(R.id.home_rl_item_iv);
                    gifIconView = (SimpleDraweeView) itemView.findViewById(R.id.home_rl_item_iv_gif1);
                    descriptionText = (TextView) itemView.findViewById(R.id.home_rl_item_tv);
                    titleText = (TextView) itemView.findViewById(R.id.home_rl_item_title);
                    nicknameText = (TextView) itemView.findViewById(R.id.homeItemGalleryName);
                    avatarView = (SimpleDraweeView) itemView.findViewById(R.id.my_head_image);
                    timeText = (TextView) itemView.findViewById(R.id.item_time);
                    galleryNameLayout = itemView.findViewById(R.id.homeItemGalleryNameLayout);
                    break;
                case 2:
                    // story
                    thumbnailView = (SimpleDraweeView) itemView.findViewById(R.id.home_rl_item_iv);
                    gifIconView = (SimpleDraweeView) itemView.findViewById(R.id.home_rl_item_iv_gif1);
                    descriptionText = (TextView) itemView.findViewById(R.id.home_rl_item_tv);
                    titleText = (TextView) itemView.findViewById(R.id.home_rl_item_title);
                    tagText2 = (TextView) itemView.findViewById(R.id.homeItemTagText2);
                    tagText1 = (TextView) itemView.findViewById(R.id.homeItemTagText1);
                    avatarView = (SimpleDraweeView) itemView.findViewById(R.id.my_head_image);
                    timeText = (TextView)itemView.findViewById(R.id.item_time);
                    nicknameText = (TextView) itemView.findViewById(R.id.homeItemGalleryName);
                    storyTagText = (TextView) itemView.findViewById(R.id.homeItemStoryTag);
                    galleryNameLayout = itemView.findViewById(R.id.homeItemGalleryNameLayout);
                    break;
                case 3:
                    // gallery
                    galleryView = (ItemGallery) itemView.findViewById(R.id.home_itemGallery);
                    descriptionText = (TextView) itemView.findViewById(R.id.home_rl_item_tv);
                    titleText = (TextView) itemView.findViewById(R.id.home_rl_item_title);
                    timeText = (TextView) itemView.findViewById(R.id.item_time);
                    timeText = (TextView)itemView.findViewById(R.id.item_time);
                    nicknameText = (TextView) itemView.findViewById(R.id.homeItemGalleryName);
                    storyTagText = (TextView) itemView.findViewById(R.id.homeItemStoryTag);
                    break;
                case 4:
                    // video
                    videoView = (ItemVideoView) itemView.findViewById(R.id.home_itemVideoView);
                    // Each video card reports to the adapter when it starts playing: the card that
                    // was playing is reset and this one becomes playingView, so a new start stops
                    // the previous video.
                    videoView.setOnPlayListener(new VideoPlayListener() {
                        @Override
                        public void onVideoPlay(ItemVideoView view) {
                            if (playingView != null) {
                                playingView.resetView();
                            }
                            playingView = view;
                        }
                    });
                    descriptionText = (TextView) itemView.findViewById(R.id.home_rl_item_tv);
                    titleText = (TextView) itemView.findViewById(R.id.home_rl_item_title);
                    nicknameText = (TextView) itemView.findViewById(R.id.homeItemGalleryName);
                    avatarView = (SimpleDraweeView) itemView.findViewById(R.id.my_head_image);
                    timeText = (TextView)itemView.findViewById(R.id.item_time);
                    storyTagText = (TextView) itemView.findViewById(R.id.homeItemStoryTag);
                    galleryNameLayout = itemView.findViewById(R.id.homeItemGalleryNameLayout);
                    break;
                case 6:
                    topicImage = (SimpleDraweeView) itemView.findViewById(R.id.topicItem_image);
                    topicTitleText = (YT_TextView) itemView.findViewById(R.id.topicItem_info_title);
                    topicInfoText1 = (YT_TextView) itemView.findViewById(R.id.topicItem_info_1);
                    topicInfoText2 = (YT_TextView) itemView.findViewById(R.id.topicItem_info_2);
                    topicTimeText = (YT_TextView) itemView.findViewById(R.id.item_time);
                    break;
                case 7:
                    // Topic-list cards only need the container that bindDataItem refills with
                    // rows.
                    topicContainer = (LinearLayout) itemView.findViewById(R.id.ll_topic);
                    break;
                default:
                    break;
            }
        }


}
}
