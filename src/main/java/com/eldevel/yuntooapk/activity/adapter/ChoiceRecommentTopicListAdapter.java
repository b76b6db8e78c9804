/*
 * Lists topic cards between a blank header and a separate footer view, with one blank row before
 * the topics and one after. getDataCount adds two to the topic count, and getItemType marks data
 * positions 1 through the topic count as topic rows, so a topic is read at index dataPosition - 1.
 * Binding fills the cover, decoded title, relative time and a description split over two lines,
 * and a tap opens the topic.
 */
package com.eldevel.yuntooapk.activity.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.bean.HomeListBeanV2;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.StringCodec;
import com.eldevel.yuntooapk.utils.StringUtil;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.image.ImageLoader;
import com.eldevel.yuntooapk.view.YT_TextView;

import java.util.List;

public class ChoiceRecommentTopicListAdapter extends BaseRecyclerViewAdapter {

    /**
     * Positive type, so it stays clear of the base's negative reserved types; the padding rows use
     * emptyType.
     */
    private final int topicType = 6;
    private List<HomeListBeanV2.DataEntity> topics;

    /**
     * Keeps the given list reference as is; a null list shows only the header and footer.
     */
    public ChoiceRecommentTopicListAdapter(List<HomeListBeanV2.DataEntity> topics) {
        setHeadView(UiUtils.inflateView(R.layout.nullview));
        setFootView(UiUtils.inflateView(R.layout.width15dpview));
        this.topics = topics;
    }

    @Override
    protected ViewHolder createViewHolder(View itemView) {
        return new ChoiceRecommentListViewHolder2(itemView);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        return UiUtils.inflateView(R.layout.item_home_image_card_topic_list_item);
    }

    @Override
    protected int getItemType(int dataPosition) {
        // With 3 topics, data positions 1 to 3 are topics and positions 0 and 4 are empty. This
        // method is only called when data rows exist, which requires a non-null list.
        return dataPosition > 0 && dataPosition <= topics.size() ? topicType : emptyType;
    }

    @Override
    protected boolean bindDataItem(ViewHolder holder, final int dataPosition, int dataType) {

        ChoiceRecommentListViewHolder2 tHolder = (ChoiceRecommentListViewHolder2) holder;

        switch (dataType) {

            case topicType:

                ImageLoader.loadImage(topics.get(dataPosition - 1).item_cover_url, tHolder.coverImage);
                tHolder.titleText.setText(StringCodec.urlDecode(topics.get(dataPosition - 1).item_title));
                tHolder.timeText.setText(AppUtils.formatTimeAgo(topics.get(dataPosition - 1).update_time));

                if (TextUtils.isEmpty(topics.get(dataPosition - 1).item_description)) {
                    tHolder.infoText1.setVisibility(View.GONE);
                    tHolder.infoText2.setVisibility(View.GONE);
                } else {
                    tHolder.infoText1.setVisibility(View.VISIBLE);
                    // ellipsizeText receives the first line's view and returns the text for the
                    // second line, which is hidden when empty. The width allowed is the cover's
                    // measured width minus a 45 dp offset.
                    String infoText2 = StringUtil.ellipsizeText(tHolder.infoText1,
                            StringCodec.urlDecode(topics.get(dataPosition - 1).item_description), tHolder.coverImage.getMeasuredWidth() - UiUtils.getDimensionOffset(R.dimen.base45dp));

                    if (TextUtils.isEmpty(infoText2)) {
                        tHolder.infoText2.setVisibility(View.GONE);
                    } else {
                        tHolder.infoText2.setVisibility(View.VISIBLE);
                        tHolder.infoText2.setText(infoText2);
                    }
                }
                break;
        }

        // Every row that reaches here gets this listener; only topic rows do, since the base skips
        // empty rows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openTopic(topics.get(dataPosition - 1).subject_url,
                        topics.get(dataPosition - 1).item_title,
                        topics.get(dataPosition - 1).item_cover_url
                        , topics.get(dataPosition - 1).item_id + "");
            }
        });
        // Returns false so the base leaves this click listener in place.
        return false;
    }

    @Override
    public int getDataCount() {
        // Two padding rows on top of the topics: 3 topics give 5 data rows and 7 items in all,
        // namely header, blank, three topics, blank, footer.
        return topics == null ? 0 : topics.size() + 2;
    }

    public class ChoiceRecommentListViewHolder2 extends ViewHolder {

        private SimpleDraweeView coverImage;
        private YT_TextView titleText;
        private YT_TextView infoText1;
        private YT_TextView infoText2;
        private YT_TextView timeText;

        /**
         * Header, footer and empty rows also get holders of this type, but they never reach
         * bindDataItem, so fields left null there are never used.
         */
        public ChoiceRecommentListViewHolder2(View itemView) {
            super(itemView);

            coverImage = (SimpleDraweeView) itemView.findViewById(R.id.topicItem_image);
            titleText = (YT_TextView) itemView.findViewById(R.id.topicItem_info_title);
            infoText1 = (YT_TextView) itemView.findViewById(R.id.topicItem_info_1);
            infoText2 = (YT_TextView) itemView.findViewById(R.id.topicItem_info_2);
            timeText = (YT_TextView) itemView.findViewById(R.id.item_time);
        }
    }
}
