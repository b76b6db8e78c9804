/*
 * Loads one response holding subjects and exhibitions and shows them as a single list in two
 * sections, each led by a title row with a more button. loadFirstPage stores both lists in fields.
 * getDataCount, getItemType and bindDataItem all work out row positions from those same fields, so
 * they must agree on one layout: an optional 专题 title plus subject rows, then the 展览 title plus
 * exhibition rows. Tapping a subject opens its topic, tapping an exhibition opens the detail
 * screen with every loaded story id, and a title's more button opens the full topic or exhibition
 * list.
 */
package com.eldevel.yuntooapk.activity.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.DetailActivity_revise;
import com.eldevel.yuntooapk.activity.ExhibitListActivity;
import com.eldevel.yuntooapk.activity.TopicListActivity;
import com.eldevel.yuntooapk.base.BaseApplication;
import com.eldevel.yuntooapk.base.DismissListener;
import com.eldevel.yuntooapk.bean.FindListBean;
import com.eldevel.yuntooapk.bean.parser.FindListBeanParser;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.StringCodec;
import com.eldevel.yuntooapk.utils.StringUtil;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.image.ImageLoader;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.request.ApiParams;
import com.eldevel.yuntooapk.view.YT_TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题与展览列表
 */

public class NewFindListAdapter_revise extends BaseRecyclerViewAdapter {

    /**
     * Endpoint that loadFirstPage passes to Http.getWithBody together with the common API
     * parameters.
     */
    private String requestUrl;
    private List<String> tabTitles;
    /**
     * Exhibition rows in response order; replaced together with subjects on each load whose
     * success is 1, and null when the response has none.
     */
    private List<FindListBean.DataEntity.ExhibitionsEntity> exhibitions;
    /**
     * When null or empty, the whole 专题 section, title row included, is left out of getDataCount
     * and getItemType.
     */
    private List<FindListBean.DataEntity.SubjectsEntity>    subjects;
    /**
     * Called on both success and error so a loading indicator can close; may be null.
     */
    private DismissListener loadingListener;

    /**
     * loadData
     */
    private void loadFirstPage() {
        // The whole list comes from this one response, so the footer is set to auto-hide and
        // hidden before the request.
        footAutoHide = true;
        if (footView != null) {
            footView.setVisibility(View.GONE);
        }
        // One request with the common parameters; the parser turns the body into the FindListBean
        // that onSuccess receives as a plain Object.
        Http.getWithBody(requestUrl,
                NewFindListAdapter_revise.class,
                ApiParams.commonParams(),
                new FindListBeanParser(),
                new Http.ResponseCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        // Dismissed before any parsing, so it closes whether or not the body turns
                        // out usable.
                        if(loadingListener != null){
                            loadingListener.onDismiss();
                        }
                        try {
                            // A failed cast or a null data field ends in the catch below, which
                            // shows the no-data tip.
                            FindListBean bean = (FindListBean) o;
                            //Exhibition Topic
                            if(bean.success == 1){
                                // Both fields are overwritten together, so row counts and types at
                                // once reflect this response only.
                                exhibitions = bean.data.exhibitions;
                                subjects = bean.data.subjects;
                                // Only when both lists are empty or null is the no-data tip shown.
                                if((subjects == null || subjects.size() == 0) && (exhibitions == null || exhibitions.size() == 0)){
                                    // The list is redrawn first so rows from an earlier load
                                    // disappear, and then the footer shows the tip.
                                    notifyDataSetChanged();
                                    showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
                                }else {
                                    // The titles are added only when subjects arrived.
                                    tabTitles = new ArrayList<>();
                                    if(subjects != null && subjects.size() > 0){
                                        tabTitles.add("专题");
                                        tabTitles.add("topic");
                                    }
                                    notifyDataSetChanged();
                                }
                            }else {
                                // A success value other than 1 keeps whatever lists were stored
                                // before and only shows the no-data tip.
                                showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
                        }
                    }

                    @Override
                    public void onError(String s) {
                        if(loadingListener != null){
                            loadingListener.onDismiss();
                        }
                        Logger.error(s);
                        // A request error shows the reload tip rather than the no-data tip.
                        showNoMore(UiUtils.getString2(R.string.reloadTip));
                    }

                    @Override
                    public void saveJson(String s) {
                    }
                }
        );
    }

    @Override
    protected ViewHolder createViewHolder(View itemView) {
        return new TopicExhibitHolder(itemView);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        // A view type outside 1 to 4 leaves this null; getItemType only returns those four.
        View view = null;
        switch (viewType){
            case 1:
                view = UiUtils.inflateView(R.layout.item_newfind_topic_simple);
                break;
            case 2:
                view = UiUtils.inflateView(R.layout.item_newfind_exhibit_simple);
                break;
            case 3:
            case 4:
                // Both title rows share one layout; bindDataItem sets their text and the screen
                // their more button opens.
                view = UiUtils.inflateView(R.layout.item_newfind_title);
                break;
        }
        return view;
    }

    @Override
    protected int getItemType(int position) {
        // 3 is the 专题 title, 1 a subject, 4 the 展览 title and 2 an exhibition.
        int subjectRows = subjectRowCount();
        // Example with 3 subjects and 2 exhibitions: subjectRows is 4, so position 0 is type 3,
        // positions 1 to 3 are type 1, position 4 is type 4 and positions 5 and 6 are type 2,
        // seven rows in all, matching getDataCount.
        if (position < subjectRows) {
            return position == 0 ? 3 : 1;
        }
        // With no subjects subjectRows is 0, so position 0 becomes the 展览 title.
        return position == subjectRows ? 4 : 2;
    }

    private int subjectRowCount() {
        // Rows taken by the subject section, one title plus each subject, or 0 when there are
        // none; also used to shift exhibition indexes.
        return (subjects != null && subjects.size() > 0) ? subjects.size() + 1 : 0;
    }

    @Override
    protected boolean bindDataItem(ViewHolder holder, final int dataPosition, int itemType) {
        TopicExhibitHolder viewHolder = (TopicExhibitHolder)holder;
        switch(itemType) {
            case 1:
                try {
                    // Position 0 is the 专题 title, so row 1 maps to subject 0.
                    final int topicDataItem = dataPosition - 1;
                    // Both branches set the spacer colour because a recycled holder keeps the
                    // colour from its previous row; only the last subject gets colorWhiteS.
                    if(topicDataItem == (subjects.size() - 1)){
                        viewHolder.spaceView.setBackgroundColor(UiUtils.getColor2(R.color.colorWhiteS));
                    }else {
                        viewHolder.spaceView.setBackgroundColor(UiUtils.getColor2(R.color.color_ffffff));
                    }
                    final FindListBean.DataEntity.SubjectsEntity subject = subjects.get(topicDataItem);
                    ImageLoader.loadImage(subject.cover, viewHolder.topicImage);
                    viewHolder.topicTitle.setText(StringCodec.urlDecode(subject.subject_name));
                    AppUtils.applyPaletteBackground(subject.cover, viewHolder.topicTitle, viewHolder.topicInfo1, viewHolder.topicInfo2);

                    if (TextUtils.isEmpty(subject.description)) {
                        viewHolder.topicInfo1.setVisibility(View.GONE);
                        viewHolder.topicInfo2.setVisibility(View.GONE);
                    } else {
                        viewHolder.topicInfo1.setVisibility(View.VISIBLE);
                        // Width given for the shortened text is the list's measured width less
                        // base45dp.
                        int textWidth = recyclerView.getMeasuredWidth() - UiUtils.getDimensionOffset(R.dimen.base45dp);
                        // The description is decoded and shortened to fit topicInfo1 at that
                        // width. The result goes to topicInfo2, while topicInfo1 is
                        // only made visible.
                        String newFeatureDesString = StringUtil.ellipsizeText(viewHolder.topicInfo1, StringCodec.urlDecode(subject.description), textWidth);
                        if (TextUtils.isEmpty(newFeatureDesString)) {
                            viewHolder.topicInfo2.setVisibility(View.GONE);
                        } else {
                            viewHolder.topicInfo2.setVisibility(View.VISIBLE);
                            viewHolder.topicInfo2.setText(newFeatureDesString);
                        }
                    }
                    // The listener captures this row's subject and is set again on every bind, so
                    // a recycled row opens the subject it now shows.
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (subject != null) {
                                // The id becomes a string by concatenation and is passed along
                                // with the raw url, name and cover.
                                AppUtils.openTopic(subject.url, subject.subject_name, subject.cover, subject.id + "");
                            }
                        }
                    });
                }catch (Exception e){
                    // Any failure while binding, such as an index outside subjects, is printed and
                    // the row keeps whatever was bound before it.
                    e.printStackTrace();
                }
                break;
            case 2:
                // Example: with 4 subject rows, position 5 gives 5 - 1 - 4 = 0, the first
                // exhibition; the 1 skips the 展览 title row.
                final int exhibitDataItem = dataPosition - 1 - subjectRowCount();
                try {
                    // The first exhibition has no top spacer and the last has no bottom line; each
                    // view is set in both branches so recycled holders are reset.
                    if(exhibitDataItem == 0){
                        viewHolder.spaceView.setVisibility(View.GONE);
                    }else {
                        viewHolder.spaceView.setVisibility(View.VISIBLE);
                    }
                    if(exhibitDataItem == (exhibitions.size() - 1)){
                        viewHolder.bottomLine.setVisibility(View.GONE);
                    }else {
                        viewHolder.bottomLine.setVisibility(View.VISIBLE);
                    }
                    final FindListBean.DataEntity.ExhibitionsEntity exhibition = exhibitions.get(exhibitDataItem);
                    ImageLoader.loadImage(exhibition.exhibition_cover, viewHolder.exhibitImage);
                    // The placeholder colour comes from image_ave and is set on the same view the
                    // cover loads into.
                    AppUtils.setPlaceholderColor(exhibition.image_ave, viewHolder.exhibitImage);
                    ImageLoader.loadImage(exhibition.gallery_cover, viewHolder.exhibitHeadImage);
                    viewHolder.exhibitByName.setText(StringCodec.urlDecode(exhibition.gallery_name));
                    viewHolder.exhibitTitle.setText(StringCodec.urlDecode(exhibition.exhibition_title));
                    // Shows the decoded location, a separator, and a status computed from the
                    // decoded start and end times against the application's current date.
                    viewHolder.exhibitLocale.setText(StringCodec.urlDecode(exhibition.exhibition_location) + " | " + AppUtils.getExhibitionStatus(StringCodec.urlDecode(exhibition.exhibition_start_time), StringCodec.urlDecode(exhibition.exhibition_end_time), StringCodec.urlDecode(BaseApplication.getCurrentDate())));
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (exhibition != null) {
                                try {
                                    Intent intent = new Intent();
                                    // storyId names the tapped exhibition. storyIdList puts a
                                    // comma after every loaded exhibition's id, so ids 7 and 9
                                    // give "7,9,". limit is the list size.
                                    intent.putExtra("storyId", exhibition.exhibition_ref_story_id + "");
                                    StringBuilder stringBuilder = new StringBuilder();
                                    if(exhibitions != null){
                                        for (int index = 0; index < exhibitions.size(); index ++){
                                            stringBuilder.append(exhibitions.get(index).exhibition_ref_story_id + ",");
                                        }
                                        intent.putExtra("storyIdList", stringBuilder.toString());
                                        intent.putExtra("limit", exhibitions.size());
                                    }
                                    intent.putExtra("style", "1");
                                    UiUtils.startActivity(DetailActivity_revise.class, intent);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    viewHolder.titleView.setText("专题");
                    // Cleared so tapping the title row itself does nothing; only the more button
                    // opens a list.
                    viewHolder.itemView.setOnClickListener(null);
                    viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UiUtils.startActivity(TopicListActivity.class, new Intent());
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    viewHolder.titleView.setText("展览");
                    viewHolder.itemView.setOnClickListener(null);
                    viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UiUtils.startActivity(ExhibitListActivity.class, new Intent());
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }
        return false;
    }

    @Override
    public int getDataCount() {
        //第一部分
        int collectCount = 0;
        // Each non-empty section counts its items plus one title row and an empty or null one adds
        // nothing, so 0 subjects and 2 exhibitions give 3 rows.
        if(subjects != null && subjects.size() > 0){
            collectCount = subjects.size() + 1;
        }
        //第二部分
        int subjectCount = 0;
        if(exhibitions != null && exhibitions.size() > 0){
            subjectCount = exhibitions.size() + 1;
        }
        return collectCount + subjectCount;
    }

    @Override
    public void onRetry() {
        // Shows the loading state, then fetches the whole list again from the start.
        showLoading();
        loadFirstPage();
    }

    @Override
    protected synchronized void requestLoadMore() {
        // All rows come from the single first request, so no further page is requested here.
        footAutoHide = true;
    }

    /**
     * One holder class serves all four row types; it looks up only the views of its own type.
     */
    private class TopicExhibitHolder extends BaseRecyclerViewAdapter.ViewHolder {

        //topic
        private LinearLayout topicInfoLayout;
        private SimpleDraweeView topicImage;
        private YT_TextView topicTitle;
        private YT_TextView topicInfo1;
        private YT_TextView topicInfo2;
        /**
         * Looked up for both subject and exhibition rows, each time from that row's own layout.
         */
        private View spaceView;

        //exhibit
        private SimpleDraweeView exhibitImage;
        private YT_TextView exhibitTitle;
        private YT_TextView exhibitLocale;
        private SimpleDraweeView exhibitHeadImage;
        private YT_TextView exhibitByName;
        private View bottomLine;

        //title
        private YT_TextView titleView;
        private YT_TextView moreButton;

        public TopicExhibitHolder(View itemView) {
            super(itemView);
            // The tag must already hold an Integer, or the unboxing cast throws. The switch uses
            // the same 1 to 4 codes as createItemView. Only that type's views are found and the
            // rest stay null, so bindDataItem may touch a holder's fields only in the matching
            // case.
            int tag = (int) itemView.getTag();
            switch (tag) {
                case 1:
                    topicImage = (SimpleDraweeView) itemView.findViewById(R.id.topicItem_image);
                    topicInfoLayout = (LinearLayout) itemView.findViewById(R.id.topicItem_infoLayout);
                    topicTitle = (YT_TextView) itemView.findViewById(R.id.topicItem_info_title);
                    topicInfo1 = (YT_TextView) itemView.findViewById(R.id.topicItem_info_1);
                    topicInfo2 = (YT_TextView) itemView.findViewById(R.id.topicItem_info_2);
                    spaceView = itemView.findViewById(R.id.spaceView);
                    break;
                case 2:
                    exhibitImage = (SimpleDraweeView) itemView.findViewById(R.id.exhibitItem_image);
                    exhibitTitle = (YT_TextView) itemView.findViewById(R.id.exhibitItem_info_title);
                    exhibitLocale = (YT_TextView) itemView.findViewById(R.id.exhibitItem_locale);
                    exhibitHeadImage = (SimpleDraweeView) itemView.findViewById(R.id.exhibitItem_head_image);
                    exhibitByName = (YT_TextView) itemView.findViewById(R.id.exhibitItem_by_name);
                    bottomLine = itemView.findViewById(R.id.bottomLine);
                    spaceView = itemView.findViewById(R.id.spaceView);
                    break;
                case 3:
                case 4:
                    titleView = (YT_TextView) itemView.findViewById(R.id.titleName);
                    moreButton = (YT_TextView) itemView.findViewById(R.id.moreButton);
                    break;
            }
        }
    }
}
