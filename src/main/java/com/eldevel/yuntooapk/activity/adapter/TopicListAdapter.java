/*
 * Shows a list of topic ("subject") rows that is filled from a cached JSON copy first and then
 * from the network, with more pages fetched as the list nears its end. The constructor renders the
 * cached list stored under "CACHE_TOPIC_LIST", then calls loadFirstPage, which replaces the rows
 * with the server's first page and saves the raw JSON back under that key. requestLoadMore appends
 * further pages, using loadedCount as the next start and loadEnabled as a busy flag. bindDataItem
 * fills each row, slides newly reached rows in with a padding animation, and opens the topic on
 * click.
 */
package com.eldevel.yuntooapk.activity.adapter;

import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.base.DismissListener;
import com.eldevel.yuntooapk.bean.FindListBean;
import com.eldevel.yuntooapk.bean.TopicListBean;
import com.eldevel.yuntooapk.bean.parser.TopicListBeanParser;
import com.eldevel.yuntooapk.utils.JsonUtil;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.StringCodec;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.utils.image.ImageLoader;
import com.eldevel.yuntooapk.utils.request.ApiParams;
import com.eldevel.yuntooapk.view.YT_TextView;
import com.eldevel.yuntooapk.view.pullrefreshlayout.RefreshLayout2;

import java.util.ArrayList;
import java.util.List;

public class TopicListAdapter extends BaseRecyclerViewAdapter {

    /**
     * Notified through onDismiss once the first-page request ends, on success or on error.
     */
    private DismissListener loadListener;
    private final String apiUrl = AppConfig.BASE_URL + "api/subject/";
    /**
     * Stays 0 until a first page is shown, which keeps requestLoadMore from running. After that it
     * is the start value sent for the next page.
     */
    private int loadedCount = 0;//已经加载到的位置
    private int loadStep = 6;//每页加载个数
    private int initialPageSize = 8;//初始加载个数
    /**
     * Created once and then changed in place with clear and addAll, so the list object the adapter
     * reads never changes.
     */
    private List<FindListBean.DataEntity.SubjectsEntity> subjects = new ArrayList<>();//专题数据
    //已播放过动画的最大位置，超过它的item执行动画
    private int maxAnimatedPosition = 1;
    /**
     * Its refresh spinner is stopped when the first-page request fails or when its JSON is saved.
     */
    private RefreshLayout2 refreshLayout;

    public TopicListAdapter(RefreshLayout2 refreshLayout) {
        this.refreshLayout = refreshLayout;
        setHeadView(UiUtils.inflateView(R.layout.nullview));
        setFootView(UiUtils.inflateView(R.layout.item_foot_loadingview));
        // An empty string means nothing is cached yet, and then only the network load below fills
        // the list.
        String json = AppUtils.getPrefs().getString("CACHE_TOPIC_LIST", "");
        //先显示缓存的专题列表
        if (!TextUtils.isEmpty(json)) {
            try {
                TopicListBean topicListBean = JsonUtil.fromJson(json, TopicListBean.class);
                // A success value of 1 is the only one taken as a usable response. Any other
                // value, like a parse exception, shows the no-data tip.
                if (1 == topicListBean.success) {
                    subjects.clear();
                    subjects.addAll(topicListBean.data);
                    if (subjects == null || subjects.size() == 0) {
                        showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
                    } else {
                        notifyDataSetChanged();
                        // Marks the first page as present so that requestLoadMore may fetch the
                        // next page from position 8.
                        loadedCount = initialPageSize;
                    }
                } else {
                    if (footView != null) {
                        showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
                    }
                }
            } catch (Exception e) {
                if (footView != null) {
                    showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
                }
            }
        }
        // Runs even when the cache was shown, so cached rows are replaced as soon as the server
        // answers.
        loadFirstPage();
    }

    public void setLoadListener(DismissListener loadListener) {
        this.loadListener = loadListener;
    }

    /**
     * Scrolls one row past pos, or to pos itself when it is the last row. With 5 subjects, pos 2
     * scrolls to 3 and pos 4 stays at 4. A pos outside 0..size-1 does nothing.
     */
    public void smoothScrollToNext(int pos) {
        if (pos > -1 && subjects != null && pos < subjects.size()) {
            if (pos == subjects.size() - 1) {
                recyclerView.smoothScrollToPosition(pos);
            } else {
                recyclerView.smoothScrollToPosition(pos + 1);
            }
        }
    }

    private synchronized void loadFirstPage() {
        // Asks for the first page: start "0" and initialPageSize (8) rows.
        Http.get(apiUrl, ApiParams.pageParams("0", initialPageSize + ""), new TopicListBeanParser(), new Http.ResponseCallback() {

            @Override
            public void onSuccess(Object response) {
                if (loadListener != null) {
                    loadListener.onDismiss();
                }
                try {
                    TopicListBean topicListBean = (TopicListBean) response;
                    if (1 == topicListBean.success) {
                        // Clearing first makes the server page replace the cached rows instead of
                        // being appended after them.
                        subjects.clear();
                        subjects.addAll(topicListBean.data);
                        if (subjects == null || subjects.size() == 0) {
                            notifyDataSetChanged();
                            showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
                        } else {
                            notifyDataSetChanged();
                            // Set to 8 whatever number of rows came back, so the next page always
                            // starts at 8.
                            loadedCount = initialPageSize;
                        }
                    } else {
                        if (footView != null) {
                            showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
                        }
                    }
                } catch (Exception e) {
                    if (footView != null) {
                        showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
                    }
                }
            }

            @Override
            public void onError(String error) {
                if (loadListener != null) {
                    loadListener.onDismiss();
                }
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                if (footView != null) {
                    footView.setVisibility(View.GONE);
                    // Failure shows the reload tip, while empty or unusable responses show the
                    // no-data tip.
                    showNoMore(UiUtils.getString2(R.string.reloadTip));
                }
            }

            @Override
            public void saveJson(String json) {
                // commit writes synchronously. The constructor reads this key to show the list
                // before the network answers on a later start.
                AppUtils.getPrefs().edit().putString("CACHE_TOPIC_LIST", json).commit();
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }

        });
    }

    @Override
    protected ViewHolder createViewHolder(View view) {
        return new TopicViewHolder(view);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        return UiUtils.inflateView(R.layout.item_topic_new);
    }

    @Override
    protected int getItemType(int position) {
        // Every data row has the same view type, so createItemView always inflates one layout.
        return 99;
    }

    @Override
    protected boolean bindDataItem(final ViewHolder holder, final int position, int itemType) {
        TopicViewHolder viewHolder = (TopicViewHolder) holder;
        // Items beyond maxAnimatedPosition slide in: top padding animates from base100dp down to 0
        // over 1000 ms. Positions 0 and 1 never animate, because the threshold starts at 1 and
        // only rises.
        if (position > maxAnimatedPosition) {
            // Rows that animate get a transparent background, replacing the white one set when the
            // holder was created.
            holder.itemView.setBackgroundColor(0);
            holder.itemView.setPadding(0, UiUtils.getDimensionOffset(R.dimen.base100dp), 0, 0);
            ValueAnimator animator = ValueAnimator.ofInt(UiUtils.getDimensionOffset(R.dimen.base100dp), 0).setDuration(1000);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int padding = (Integer) animation.getAnimatedValue();
                    holder.itemView.setPadding(0, padding, 0, 0);
                }
            });
            animator.start();
        }
        // Raising the threshold makes a row animate only the first time its position is reached.
        // After position 5 is bound, scrolling back to 3 binds without animation.
        if (position > maxAnimatedPosition) {
            maxAnimatedPosition = position;
        }
        // Any exception here skips the remaining field updates for this row, but the click
        // listener below is still attached.
        try {
            FindListBean.DataEntity.SubjectsEntity subject = subjects.get(position);
            ImageLoader.loadImage(subject.cover, viewHolder.coverImage);
            viewHolder.titleView.setText(StringCodec.urlDecode(subject.subject_name));
            String chineseDate = AppUtils.formatChineseDate(subject.update_time);
            viewHolder.timeView.setText(chineseDate == null ? "" : chineseDate);
            if (TextUtils.isEmpty(subject.description)) {
                viewHolder.descView.setVisibility(View.GONE);
            } else {
                viewHolder.descView.setText(StringCodec.urlDecode(subject.description));
                viewHolder.descView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 设置item监听
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FindListBean.DataEntity.SubjectsEntity subject = subjects.get(position);
                AppUtils.openTopic(subject.url, subject.subject_name, subject.cover, subject.id + "");
            }
        });
        return false;
    }

    @Override
    public int getDataCount() {
        return subjects == null ? 0 : subjects.size();
    }

    @Override
    public void requestLoadMore() {
        // Stops any paging until the first page has set loadedCount to initialPageSize.
        if (loadedCount < initialPageSize) {
            return;
        }
        if (subjects == null) {
            setFootAutoHide(true);
            return;
        }
        // loadEnabled serves as a busy flag. It is set before the request and cleared only in
        // onError or saveJson, so at most one page request is started at a time.
        if (!loadEnabled) {
            loadEnabled = true;
            footAutoHide = false;
            if (footView != null) {
                footView.setVisibility(View.VISIBLE);
            }
            // Requests loadStep (6) rows starting at loadedCount, for example start 8, then 14,
            // then 20.
            Http.get(apiUrl, ApiParams.pageParams(loadedCount + "", loadStep + ""), new TopicListBeanParser(), new Http.ResponseCallback() {
                @Override
                public void onSuccess(Object response) {
                    try {
                        TopicListBean topicListBean = (TopicListBean) response;
                        if (1 == topicListBean.success && topicListBean.data != null && topicListBean.data.size() > 0) {
                            loadedCount += loadStep;
                            // The adapter position of the first new row sits one past the old
                            // subject count. With 8 subjects and 6 new ones this calls
                            // notifyItemRangeInserted(9, 6).
                            int size = subjects.size() + 1;
                            subjects.addAll(((TopicListBean) response).data);
                            notifyItemRangeInserted(size, topicListBean.data.size());
                        } else {
                            // An empty or unsuccessful page ends paging: the footer is set to
                            // auto-hide and is hidden.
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
                public void onError(String error) {
                    loadEnabled = false;
                    Logger.error(error);
                    setFootAutoHide(true);
                }

                @Override
                public void saveJson(String json) {
                    // Clearing the flag here lets the next scroll to the end request another page.
                    loadEnabled = false;
                }

            });
        }
    }

    @Override
    public void onRetry() {
        // Shows the loading state again and repeats only the first-page request. Cached rows stay
        // until the server answers.
        showLoading();
        loadFirstPage();
    }


    /**
     * 专题item viewholder
     */
    private class TopicViewHolder extends ViewHolder {
        private SimpleDraweeView coverImage;
        private TextView titleView;
        private YT_TextView descView, timeView;

        public TopicViewHolder(View itemView) {
            super(itemView);
            int tag = (int) itemView.getTag();
            // White background is set once per holder. bindDataItem clears it on rows it animates.
            itemView.setBackgroundColor(UiUtils.getColor2(R.color.colorWhiteS));
            coverImage = (SimpleDraweeView) itemView.findViewById(R.id.topicItem_image);
            titleView = (TextView) itemView.findViewById(R.id.topicItem_info_title);
            descView = (YT_TextView) itemView.findViewById(R.id.topicItem_info_1);
            timeView = (YT_TextView) itemView.findViewById(R.id.item_time);
        }
    }


}
