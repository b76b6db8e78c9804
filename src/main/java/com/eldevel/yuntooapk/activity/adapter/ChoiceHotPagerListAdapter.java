/*
 * Shows the hot-story channel: a looping image pager as header, then a ranked list of stories,
 * then a blank footer. The constructor installs the header and footer and starts one GET request.
 * A response with success code 1 feeds the pager's pictures and stores the ranking name and
 * stories. An empty or missing list, another code, an exception or a network error shows the
 * no-more footer message, and tapping it runs onRetry. The first story uses a top-ranked layout
 * with the ranking title.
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
import com.eldevel.yuntooapk.activity.DetailActivity_revise;
import com.eldevel.yuntooapk.base.DismissListener;
import com.eldevel.yuntooapk.bean.ChoiceHotListBean;
import com.eldevel.yuntooapk.bean.parser.ChoiceHotListBeanParser;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.StringCodec;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.image.ImageLoader;
import com.eldevel.yuntooapk.utils.request.ApiParams;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.view.LoopViewPager_ChoiceHotImageList;
import com.eldevel.yuntooapk.view.LoopViewPager_ChoiceImageList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChoiceHotPagerListAdapter extends BaseRecyclerViewAdapter {

    /**
     * Positive data-row types, clear of the base's negative reserved types; data position 0 is
     * top1 and every other data position is normal.
     */
    private final int top1Type = 1;
    private final int normalType = 2;

    /**
     * Null until the first successful response, so getDataCount reports 0 and only the header and
     * footer show.
     */
    private List<ChoiceHotListBean.DataEntity.HotStoryEntity.StoryListEntity> stories;
    /**
     * URL-encoded ranking title, decoded when the top1 row binds.
     */
    private String rankingName;
    /**
     * Dismissed whenever a request finishes, whether it succeeded or failed; may be null.
     */
    private DismissListener refreshCallback;

    public ChoiceHotPagerListAdapter(DismissListener refreshCallback) {

        this.refreshCallback = refreshCallback;
        // The header and footer are set before the request, so the pager and footer are in place
        // while data loads.
        setHeadView(new LoopViewPager_ChoiceHotImageList(UiUtils.getContext()));
        setFootView(UiUtils.inflateView(R.layout.nullview));
        requestData();
    }

    private String getRequestUrl() {
        return AppConfig.BASE_URL + "v2/home/channel/2/refresh/";
    }

    /**
     * Each call sends a fresh request with the common parameters; a successful result replaces the
     * stored stories rather than appending to them.
     */
    private synchronized void requestData() {

        Map<String, String> params = ApiParams.commonParams();
        Http.get(getRequestUrl(), params, new ChoiceHotListBeanParser(), new Http.ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                if (refreshCallback != null) {
                    refreshCallback.onDismiss();
                }

                try {
                    ChoiceHotListBean bean = (ChoiceHotListBean) response;

                    // Only a success code of 1 counts; any other value shows the no-data tip and
                    // leaves the current stories unchanged.
                    if (1 == bean.success) {

                        if (headView instanceof LoopViewPager_ChoiceHotImageList) {
                            ((LoopViewPager_ChoiceHotImageList) headView).setData(bean.data.picture_pick);
                        }

                        // A null data, hot_story or ranking_info throws here, and the catch below
                        // then shows the no-data tip.
                        rankingName = bean.data.hot_story.ranking_info.ranking_name;
                        stories = bean.data.hot_story.story_list;

                        if (stories != null) {

                            // Empty and missing lists both clear the rows before the tip;
                            // showNoMore acts only when no data row is left, which holds at this
                            // point.
                            if (stories.size() == 0) {
                                notifyDataSetChanged();
                                showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
                            } else {
                                // A non-empty list is notified here; the empty case is notified above.
                                notifyDataSetChanged();
                            }
                        } else {
                            notifyDataSetChanged();
                            showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
                        }

                    } else {
                        showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
                }
            }

            @Override
            public void saveJson(String response) {

            }

            @Override
            public void onError(String msg) {
                if (refreshCallback != null) {
                    refreshCallback.onDismiss();
                }

                Logger.error(msg);
                // Network errors show the reload tip rather than the no-data tip and leave any
                // stories already shown.
                showNoMore(UiUtils.getString2(R.string.reloadTip));
            }
        });
    }

    @Override
    protected ViewHolder createViewHolder(View itemView) {
        return new ChoiceHotViewHolder(itemView);
    }

    /**
     * Types other than the two data types return null, which the base swaps for a blank view.
     */
    @Override
    protected View createItemView(ViewGroup parent, int viewType) {

        View itemView = null;

        switch (viewType) {

            case top1Type:
                itemView = UiUtils.inflateView(R.layout.item_choice_hot_story_top1);
                break;

            case normalType:
                itemView = UiUtils.inflateView(R.layout.item_choice_hot_story);
                break;
        }

        return itemView;
    }

    @Override
    protected int getItemType(int dataPosition) {

        // Example: with 5 stories, adapter position 1 (data 0) is top1, positions 2 to 5 are
        // normal, and 6 is the footer.
        int type = normalType;

        switch (dataPosition) {

            case 0:
                type = top1Type;
                break;
        }

        return type;
    }

    @Override
    protected void onHeaderBound() {
        super.onHeaderBound();
    }

    /**
     * Fills one story row and attaches its own click listeners. It returns false so the base does
     * not replace the itemView listener set here.
     */
    @Override
    protected boolean bindDataItem(ViewHolder holder, final int position, final int dataType) {

        ChoiceHotViewHolder chHolder = (ChoiceHotViewHolder) holder;
        // The position parameter is already a data position, so it indexes the list directly.
        final ChoiceHotListBean.DataEntity.HotStoryEntity.StoryListEntity story = stories.get(position);

        if (dataType == top1Type) {
            chHolder.rankTitle.setText(StringCodec.urlDecode(rankingName));
        }

        try {

            if (chHolder.coverImage != null && !TextUtils.isEmpty(story.cover)) {

                // A cover URL containing .gif shows the extra gif view and passes it to the
                // loader; otherwise that view is hidden, which matters because holders are reused
                // between rows.
                if (story.cover.contains(".gif")) {
                    chHolder.gifImage.setVisibility(View.VISIBLE);
                    ImageLoader.loadImage(story.cover, chHolder.coverImage, "", chHolder.gifImage);
                } else {
                    chHolder.gifImage.setVisibility(View.GONE);
                    ImageLoader.loadImage(story.cover, chHolder.coverImage);
                }
            }

            // Both branches set visibility and text, so a reused holder never keeps the previous
            // story's value.
            if (TextUtils.isEmpty(story.item_name)) {
                chHolder.itemNameText.setVisibility(View.GONE);
                chHolder.itemNameText.setText("");
            } else {
                chHolder.itemNameText.setVisibility(View.VISIBLE);
                chHolder.itemNameText.setText(StringCodec.urlDecode(story.item_name));
            }

            if (TextUtils.isEmpty(story.description)) {
                chHolder.descriptionText.setVisibility(View.GONE);
                chHolder.descriptionText.setText("");
            } else {
                chHolder.descriptionText.setVisibility(View.VISIBLE);
                chHolder.descriptionText.setText(StringCodec.urlDecode(story.description));
            }

            chHolder.galleryNameText.setText(StringCodec.urlDecode(story.user_nickname));

            // Avatar, time and read count are checked for null because findViewById leaves a field
            // null when the row layout lacks that id.
            if (chHolder.avatarImage != null) {
                ImageLoader.loadImage(story.user_avatar, chHolder.avatarImage);
            }

            if (chHolder.timeText != null) {
                chHolder.timeText.setText(AppUtils.formatTimeAgo(story.create_time));
            }

            if (chHolder.readCountText != null) {
                chHolder.readCountText.setText(AppUtils.intToString(story.read_count));
            }

            // Tapping the author area opens the author's home page, passing id, name and avatar
            // through toSafeString.
            chHolder.galleryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        Map<String, Object> params = new HashMap<>();
                        params.put("id", AppUtils.toSafeString(story.user_id));
                        params.put("name", AppUtils.toSafeString(story.user_nickname));
                        params.put("cover", AppUtils.toSafeString(story.user_avatar));
                        UiUtils.startActivity(AccountHomeActivity_reverse.class, params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        (dataType == top1Type ? chHolder.top1Layout : chHolder.itemView).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (story != null) {

                            // Top1 rows take story taps on their top1 click area and other rows on
                            // the whole row. The detail screen gets the story id, title and author
                            // name converted to strings by concatenation, plus a fixed list flag
                            // and style.
                            Intent intent = new Intent();
                            intent.putExtra("storyId", story.item_id + "");
                            intent.putExtra("storyTitle", story.item_name + "");
                            intent.putExtra("userNickname", story.user_nickname + "");
                            intent.putExtra("isStoryList", false);
                            intent.putExtra("style", "1");
                            UiUtils.startActivity(DetailActivity_revise.class, intent);
                        }
                    }
                });

        return false;
    }

    @Override
    public int getDataCount() {
        // Null before the first response, so the list shows only the header and footer.
        return stories == null ? 0 : stories.size();
    }

    /**
     * Swaps the footer to the loading view, requests again, and keeps the footer hidden until the
     * response decides what to show.
     */
    @Override
    public void onRetry() {
        showLoading();
        requestData();

        if (footView != null) {
            footView.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the stories with ones delivered from elsewhere.
     */
    public void updateData(List<ChoiceHotListBean.DataEntity.HotStoryEntity.StoryListEntity> stories) {
        // Stores the caller's list reference rather than a copy, and keeps the ranking name from
        // the last request for the top1 row.
        this.stories = stories;
        notifyDataSetChanged();
    }

    /**
     * Moves the header pager to the given page; does nothing if the header is not the hot image
     * pager.
     */
    public void setHeadPagerItem(int pagerPosition) {

        if (headView != null) {

            if (headView instanceof LoopViewPager_ChoiceHotImageList) {

                try {
                    ((LoopViewPager_ChoiceHotImageList) headView).setCurrentItem(pagerPosition);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Holds the views one story row needs; which of them are looked up depends on the view type
     * stored in the view's tag.
     */
    public class ChoiceHotViewHolder extends ViewHolder {

        private TextView rankTitle;
        private View top1Layout;
        private SimpleDraweeView coverImage;
        private SimpleDraweeView gifImage;
        private TextView descriptionText;
        private TextView itemNameText;
        private TextView galleryNameText;
        private SimpleDraweeView avatarImage;

        private TextView timeText;
        private TextView readCountText;
        private View galleryLayout;

        public ChoiceHotViewHolder(View itemView) {
            super(itemView);

            // The tag was set to the view type in createItemHolder, before this constructor runs.
            int viewType = (int) itemView.getTag();

            if (viewType == headType && itemView instanceof LoopViewPager_ChoiceImageList) {

            } else {

                switch (viewType) {
                    // Only top1 rows look up the ranking title and their own click area; in normal
                    // rows those fields stay null, and bindDataItem touches them only for top1.
                    case top1Type:
                        rankTitle = (TextView) itemView.findViewById(R.id.top1Title);
                        top1Layout = itemView.findViewById(R.id.top1ClickLayout);
                        break;
                }

                // Ids absent from the inflated layout leave their fields null; header and footer
                // holders also run these lookups but are never bound as data.
                coverImage = (SimpleDraweeView) itemView.findViewById(R.id.home_rl_item_iv);
                gifImage = (SimpleDraweeView) itemView.findViewById(R.id.home_rl_item_iv_gif1);
                descriptionText = (TextView) itemView.findViewById(R.id.home_rl_item_tv);
                itemNameText = (TextView) itemView.findViewById(R.id.home_rl_item_title);

                galleryNameText = (TextView) itemView.findViewById(R.id.homeItemGalleryName);
                avatarImage = (SimpleDraweeView) itemView.findViewById(R.id.my_head_image);
                timeText = (TextView) itemView.findViewById(R.id.item_time);
                readCountText = (TextView) itemView.findViewById(R.id.itemReadCount);
                galleryLayout = itemView.findViewById(R.id.homeItemGalleryNameLayout);
            }
        }
    }
}
