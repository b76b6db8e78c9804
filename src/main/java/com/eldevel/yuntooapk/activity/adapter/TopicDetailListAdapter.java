/*
 * Shows one topic: a header row with its cover, title, date and description, followed by the
 * topic's gallery items. The constructor builds both endpoint URLs from the subject id and calls
 * loadFirstPage, which sends two independent requests. One request fills items and the other fills
 * subject, and each success calls notifyDataSetChanged, so rows appear in whatever order the
 * responses arrive. Position 0 is always the header, and position n shows items[n-1]. Tapping an
 * item opens either the story detail screen, with every item id, or a web page when the item has
 * an activity URL. No further pages are ever fetched.
 */
package com.eldevel.yuntooapk.activity.adapter;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.event.LoadingEvent;
import com.eldevel.yuntooapk.activity.DetailActivity_revise;
import com.eldevel.yuntooapk.activity.WebViewActivity;
import com.eldevel.yuntooapk.bean.FindListBean;
import com.eldevel.yuntooapk.bean.TopicDetailBean;
import com.eldevel.yuntooapk.bean.TopicDetailListBean;
import com.eldevel.yuntooapk.bean.parser.TopicDetailsBeanParser;
import com.eldevel.yuntooapk.bean.parser.TopicDetailsListBeanParser;
import com.eldevel.yuntooapk.utils.StringCodec;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.image.ImageLoader;
import com.eldevel.yuntooapk.utils.request.ApiParams;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.view.YT_TextView;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class TopicDetailListAdapter extends BaseRecyclerViewAdapter {

    /**
     * Null until the detail request succeeds. While it is null, a failed gallery load shows a tip
     * in the footer. Once it is set, the count includes at least the header row.
     */
    private FindListBean.DataEntity.SubjectsEntity subject;
    private List<TopicDetailListBean.Data> items;

    private String detailUrl = "";

    private String galleryUrl = "";// 主题列表
    /**
     * Never sent to the server; it only travels to the detail screen as the "limit" extra.
     */
    private int galleryLimit = 6;

    /**
     * Starting at 1 means positions 0 and 1 never slide in; only rows beyond the highest position
     * bound so far do.
     */
    private int maxPosition = 1;
    public TopicDetailListAdapter(String subjectId) {
        super();
        detailUrl = AppConfig.BASE_URL + "api/subject/" + subjectId + "/";
        galleryUrl = AppConfig.BASE_URL + "api/subject/" + subjectId + "/gallery_list";
        setHeadView(UiUtils.inflateView(R.layout.nullview));
        setFootView(UiUtils.inflateView(R.layout.item_foot_loadingview));
        loadFirstPage();
    }

    private synchronized void loadFirstPage() { // 首次加载
        if (footView != null)
            footView.setVisibility(View.GONE);
        // The gallery response replaces items as a whole. A failure shows a tip only when no
        // subject has arrived to fill the header.
        Http.get(galleryUrl, ApiParams.commonParams(), new TopicDetailsListBeanParser(), new Http.ResponseCallback() {

            @Override
            public void onSuccess(Object js) {

                try {
                    TopicDetailListBean data = (TopicDetailListBean) js;
                    if (1 == data.success) {
                        items = data.data;
                        notifyDataSetChanged();
                    } else {
                        if (subject == null)
                            showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
                    }
                } catch (Exception e) {
                    if (subject == null)
                        showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
                }
            }

            @Override
            public void onError(String errorMsg) {
                EventBus.getDefault().post(new LoadingEvent(true));
                if (subject == null)
                    showNoMore(UiUtils.getString2(R.string.reloadTip));
            }

            @Override
            public void saveJson(String httpJson) {
                EventBus.getDefault().post(new LoadingEvent(true));
            }
        });

        // Errors from the detail request are ignored, so the header simply stays empty.
        Http.get(detailUrl, ApiParams.commonParams(), new TopicDetailsBeanParser(), new Http.ResponseCallback() {

            @Override
            public void onSuccess(Object js) {
                try {
                    TopicDetailBean data = (TopicDetailBean) js;
                    if (1 == data.success) {
                        subject = data.data;
                        notifyDataSetChanged();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(String errorMsg) {
            }

            @Override
            public void saveJson(String httpJson) {
                EventBus.getDefault().post(new LoadingEvent(true));
            }
        });
    }

    @Override
    protected ViewHolder createViewHolder(View view) {
        return new TopicDetailViewHolder(view);
    }

    @Override
    protected View createItemView(ViewGroup vg,int viewType) {
        View view;
        if (viewType == 0)
            view = UiUtils.inflateView(R.layout.item_topic_details_header);
        else
            view = UiUtils.inflateView(R.layout.item_topic_details);
        return view;
    }

    @Override
    protected int getItemType(int position) {
        // Type 0 marks the header at position 0, and every other position gets type 99.
        return position == 0 ? 0 : 99;
    }

    @Override
    protected boolean bindDataItem(ViewHolder holder, int position, int viewType) {

        if (position > maxPosition){
            // New rows slide in: the top padding is animated from base100dp down to 0 over 1000
            // ms.
            holder.itemView.setPadding(0,UiUtils.getDimensionOffset(R.dimen.base100dp),0,0);
            ValueAnimator valueAnimator = ValueAnimator.ofInt(UiUtils.getDimensionOffset(R.dimen.base100dp), 0).setDuration(1000);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int x = (int) animation.getAnimatedValue();
                    holder.itemView.setPadding(0,x,0,0);
                }
            });
            valueAnimator.start();
        }
        // maxPosition keeps the highest position bound so far, so rows already seen do not
        // animate again.
        if (position > maxPosition)
            maxPosition = position;
        final TopicDetailViewHolder viewHolder = (TopicDetailViewHolder) holder;

        if (viewType == 0) { // 头部视图
            if (subject != null) {
                ImageLoader.loadImage(subject.cover, viewHolder.headerImage);
                viewHolder.titleText.setText(StringCodec.urlDecode(subject.subject_name));
                // Only the first ten characters of the decoded update time are shown.
                viewHolder.timeText.setText(StringCodec.urlDecode(subject.update_time).substring(0, 10));
                viewHolder.contentText.setText(StringCodec.urlDecode(subject.description));
            }
        } else { // 普通视图
            try {
                // Row 0 is the header, so the item index is shifted by one: position 3 shows
                // items[2]. Binding errors are swallowed, and the row keeps its old contents.
                final TopicDetailListBean.Data data = items.get(position - 1);
                ImageLoader.loadImage(data.item_ref_cover, viewHolder.itemImage);
                viewHolder.infoText.setText(StringCodec.urlDecode(data.item_ref_text_intro));
                viewHolder.infoTitleText.setText(StringCodec.urlDecode(data.item_ref_name));
                viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no activity URL, the story detail screen opens on this item.
                        if (data.activity_url == null || TextUtils.isEmpty(data.activity_url)) {// 跳转到故事详情
                            Intent intent = new Intent();
                            intent.putExtra("storyId", data.item_ref_id + "");
                            intent.putExtra("isStoryList", false);

                            StringBuilder storyIdList = new StringBuilder();
                            // Joins every item id with a trailing comma: ids 5 and 9 give "5,9,".
                            for (int i = 0; i < items.size(); i++) {
                                storyIdList.append(items.get(i).item_ref_id + ",");
                            }

                            intent.putExtra("storyIdList", storyIdList.toString());
                            intent.putExtra("limit", galleryLimit);
                            intent.putExtra("style", "1");// 专题跳转标志
                            UiUtils.startActivity(DetailActivity_revise.class, intent);
                        } else { // 跳转到活动
                            // Items that have an activity URL open a web view, which is given the
                            // URL as the intent action.
                            Intent intent = new Intent(UiUtils.getContext(), WebViewActivity.class);
                            intent.setAction(data.activity_url);
                            intent.putExtra("isstory", true);
                            intent.putExtra("title", data.story_title);
                            // The flag lets this start succeed from a context that may not be an
                            // Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            UiUtils.getContext().startActivity(intent);
                        }
                    }
                });
            } catch (Exception e) {

            }
        }
        return false;
    }


    @Override
    public int getDataCount() {
        // The header counts as one extra row: 4 items give 5; no items but a subject gives 1;
        // neither gives 0.
        return items == null ? (subject == null ? 0 : 1) : items.size() + 1;
    }


    @Override
    public void requestLoadMore() {
        // Nothing is ever requested here; the footer is hidden either way.
        if (items == null) { // 第一次加载没有数据时 ，就不请求了
            setFootAutoHide(true);
        } else if (!loadEnabled) {
            // The footer is shown and then hidden at once, and loadEnabled stays set, so later
            // calls skip this branch.
            loadEnabled = true;
            footAutoHide = false;
            if (footView != null)
                footView.setVisibility(View.VISIBLE);

            setFootAutoHide(true);
            if (footView != null && recyclerView != null)
                footView.setVisibility(View.GONE);

        }
    }

    @Override
    public void onRetry() {
        // Retrying repeats both requests, replacing items and subject when they succeed.
        showLoading();
        loadFirstPage();
    }


    private class TopicDetailViewHolder extends ViewHolder {

        // headview
        private SimpleDraweeView headerImage;
        private TextView titleText;
        private TextView timeText;
        private TextView contentText;
        // item
        private SimpleDraweeView itemImage;
        private TextView infoText;
        private TextView infoTitleText;
        private RelativeLayout itemLayout;

        public TopicDetailViewHolder(View itemView) {
            super(itemView);
            // The view's tag must be an Integer, and it decides which layout's views are looked
            // up; 0 means the header layout.
            if ((Integer) itemView.getTag() == 0) {// 头部视图
                headerImage = (SimpleDraweeView) itemView.findViewById(R.id.topicItem_image);
                titleText = (TextView) itemView.findViewById(R.id.tv_title);
                timeText = (TextView) itemView.findViewById(R.id.tv_time);
                contentText = (TextView) itemView.findViewById(R.id.tv_content); //主题内容

            } else { // item
                // Only item rows get the white background; the header keeps its layout's own
                // background.
                itemView.setBackgroundColor(UiUtils.getColor2(R.color.colorWhiteS));
                itemImage = (SimpleDraweeView) itemView.findViewById(R.id.topicItem_image);
                infoText = (YT_TextView) itemView.findViewById(R.id.tv_info);
                infoTitleText = (TextView) itemView.findViewById(R.id.topicItem_info_title);
                itemLayout = (RelativeLayout) itemView.findViewById(R.id.topicItem_layout);
            }
        }
    }

}
