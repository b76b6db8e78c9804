/*
 * Shows a list whose first row is a looping carousel of hot topics, followed by paged topic rows.
 * loadFirstPage replaces the topic rows, and loadHotTopics stores the first hot-topic group in
 * hotTopicData. bindDataItem builds the carousel only once, the first time the header row is bound
 * with hot data present. The carousel's ViewPager comes from the header's holder. Page changes and
 * drags are reported to an ImageHandler1 through messages, and that handler drives the automatic
 * turning. Rows below the header map to subjects at position minus one, and requestLoadMore
 * appends pages using loadedCount and the loadEnabled busy flag.
 */
package com.eldevel.yuntooapk.activity.adapter;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.WebViewActivity;
import com.eldevel.yuntooapk.base.DismissListener;
import com.eldevel.yuntooapk.bean.FindListBean;
import com.eldevel.yuntooapk.bean.HotTopicListBean;
import com.eldevel.yuntooapk.bean.TopicListBean;
import com.eldevel.yuntooapk.bean.parser.HotTopicListBeanParser;
import com.eldevel.yuntooapk.bean.parser.TopicListBeanParser;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.StringCodec;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.image.ImageLoader;
import com.eldevel.yuntooapk.utils.request.ApiParams;
import com.eldevel.yuntooapk.view.ImageHandler1;
import com.eldevel.yuntooapk.view.YT_TextView;
import com.eldevel.yuntooapk.view.pullrefreshlayout.RefreshLayout2;

import java.util.List;

public class TopicListOldAdapter extends BaseRecyclerViewAdapter {

    private DismissListener loadListener;
    /**
     * Endpoint for the paged topic rows. hotTopicUrl serves the carousel's hot topics.
     */
    private String topicUrl;
    private String hotTopicUrl;
    /**
     * Gates paging: requestLoadMore returns until this reaches initialPageSize.
     */
    private int loadedCount;//已经加载到的位置
    private int loadStep;//每页加载个数
    private int initialPageSize;//初始加载个数
    /**
     * Set to the list object from the first-page response, and later pages are appended to that
     * same list. It is null until a successful first page arrives.
     */
    private List<FindListBean.DataEntity.SubjectsEntity> subjects;//专题数据
    /**
     * First group of the hot-topic response. While it is set, the header row is counted and a
     * failed first page shows no reload tip.
     */
    private HotTopicListBean.Data hotTopicData;
    //已播放过动画的最大位置，超过它的item执行动画
    private int maxAnimatedPosition;
    private RefreshLayout2 refreshLayout;
    /**
     * Taken from the header row's holder when that holder is created, and used by bindDataItem to
     * host the carousel.
     */
    public ViewPager viewPager;


    private synchronized void loadFirstPage() {
        // Requests the first initialPageSize rows starting at "0". Unlike the other adapter,
        // nothing is cached here.
        Http.get(topicUrl, ApiParams.pageParams("0", initialPageSize + ""), new TopicListBeanParser(), new Http.ResponseCallback() {

            @Override
            public void onSuccess(Object response) {
                if (loadListener != null) {
                    loadListener.onDismiss();
                }
                try {
                    TopicListBean topicListBean = (TopicListBean) response;
                    if (1 == topicListBean.success) {
                        // Assigns the response's list itself, so requestLoadMore's addAll extends
                        // this same object.
                        subjects = topicListBean.data;
                        if (subjects == null || subjects.size() == 0) {
                            notifyDataSetChanged();
                            showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
                        } else {
                            notifyDataSetChanged();
                            // Enables requestLoadMore, whose next page starts at initialPageSize
                            // whatever number of rows actually came back.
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
                    // With the carousel already loaded, a failed topic list shows no reload tip.
                    if (hotTopicData == null) {
                        showNoMore(UiUtils.getString2(R.string.reloadTip));
                    }
                }
            }

            @Override
            public void saveJson(String json) {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private void loadHotTopics() {
        // Sends no parameters. Any failure, including an empty response or a parse exception,
        // leaves hotTopicData unchanged without reporting an error.
        Http.get(hotTopicUrl, null, new HotTopicListBeanParser(), new Http.ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                try {
                    HotTopicListBean hotTopicListBean = (HotTopicListBean) response;
                    if (1 == hotTopicListBean.success && hotTopicListBean.data.size() > 0) {
                        // Only the first group is used. Its items become the carousel pages.
                        hotTopicData = hotTopicListBean.data.get(0);
                        // Rebinding makes getDataCount count the header. Notifying an existing
                        // pagerAdapter refreshes its pages.
                        notifyDataSetChanged();
                        if (pagerAdapter != null) {
                            pagerAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onError(String error) {
            }

            @Override
            public void saveJson(String json) {

            }
        });
    }

    @Override
    protected ViewHolder createViewHolder(View view) {
        return new OldTopicViewHolder(view);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        // View type 0 gets the carousel header layout, and every other type gets the plain topic
        // row.
        return viewType == 0 ? UiUtils.inflateView(R.layout.item_topic_header) : UiUtils.inflateView(R.layout.item_topic);
    }

    @Override
    protected int getItemType(int position) {
        // Only position 0 is the header. All other positions are topic rows.
        return position == 0 ? 0 : 99;
    }

    @Override
    protected boolean bindDataItem(final ViewHolder holder, final int position, int itemType) {
        final OldTopicViewHolder viewHolder = (OldTopicViewHolder) holder;
        //动画效果(刚开始加载数据)
        if (position > maxAnimatedPosition) {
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
        if (position > maxAnimatedPosition) {
            maxAnimatedPosition = position;
        }
        if (itemType == 0) {
            //数据
            if (hotTopicData == null || pagerAdapter != null || hotTopicData.items.size() == 0) {
                return false;
            }
            pagerAdapter = new MultiplePagerAdapter();
            final int size = hotTopicData.items.size();
            viewPager.setAdapter(pagerAdapter);
            //添加指示点
            viewHolder.pointContainer.removeAllViews();
            // One 5dp dot per hot topic with 4dp side margins. The first is filled because the
            // carousel starts on item 0.
            for (int i = 0; i < size; i++) {
                View point = new View(UiUtils.getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UiUtils.dp2px(5), UiUtils.dp2px(5));
                params.setMargins(UiUtils.dp2px(4), 0, UiUtils.dp2px(4), 0);
                point.setLayoutParams(params);
                if (i == 0) {
                    point.setBackgroundResource(R.drawable.point_white);
                } else {
                    point.setBackgroundResource(R.drawable.point_white_transparent);
                }
                viewHolder.pointContainer.addView(point);

            }
            //监听页面改变
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                /**
                 * 页面滑动时调用的方法
                 * @param position 当前选中的页面位置
                 * @param positionOffset 滑动的百分比
                 * @param positionOffsetPixels  偏移量
                 */
                public void onPageScrolled(int position, float positionOffset, int
                        positionOffsetPixels) {

                }

                /**
                 * 页面选中时候的方法
                 * @param position 选中的页面位置
                 */
                public void onPageSelected(int position) {
                    //发消息 让轮播条幅从当前位置继续轮播
                    handler.sendMessage(Message.obtain(handler, ImageHandler1.MSG_PAGE_CHANGED, position, 0));
                    //选中的页面,设置实心的点，其它的是空心的
                    int realElement = position % size;
                    for (int i = 0; i < size; i++) {
                        if (i == realElement) {
                            viewHolder.pointContainer.getChildAt(i).setBackgroundResource(R.drawable.point_white);
                        } else {
                            viewHolder.pointContainer.getChildAt(i).setBackgroundResource(R.drawable.point_white_transparent);
                        }
                    }
                }

                /**
                 * 页面状态发生变化的方法
                 * @param state
                 */
                public void onPageScrollStateChanged(int state) {
                    // Idle schedules an update after MSG_DELAY, and dragging pauses the carousel
                    // at once.
                    switch (state) {
                        case ViewPager.SCROLL_STATE_IDLE:
                            handler.sendEmptyMessageDelayed(ImageHandler1.MSG_UPDATE_IMAGE, ImageHandler1.MSG_DELAY);
                            break;
                        case ViewPager.SCROLL_STATE_DRAGGING: // 拖拽
                            handler.sendEmptyMessage(ImageHandler1.MSG_KEEP_SILENT);
                            break;
                        case ViewPager.SCROLL_STATE_SETTLING: // 滚动到停留的位置
                            break;
                    }
                }
            });
            //设置缓存个数
            viewPager.setOffscreenPageLimit(2);
            //设置当前位置，取一个大数减去余数，从第一个条目开始且可向两边滑动
            viewPager.setCurrentItem(1073741823 - 1073741823 % size);
            //发送消息延时3秒进行轮播
            handler.sendEmptyMessageDelayed(ImageHandler1.MSG_BREAK_SILENT, ImageHandler1.MSG_DELAY);
        } else {
            //数据
            try {
                // Position 0 is the header, so row 1 shows subjects[0].
                FindListBean.DataEntity.SubjectsEntity subject = subjects.get(position - 1);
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
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The subject is looked up at click time using the bound position, with the
                    // same offset of one for the header.
                    FindListBean.DataEntity.SubjectsEntity subject = subjects.get(position - 1);
                    AppUtils.openTopic(subject.url, subject.subject_name, subject.cover, subject.id + "");
                }
            });

        }
        return false;

    }

    @Override
    public int getDataCount() {
        // Counts the header whenever hot data or subjects exist. Hot data with no subjects gives
        // 1, 8 subjects without hot data give 9, and neither gives 0.
        return hotTopicData != null ? subjects == null ? 1 : subjects.size() + 1 : subjects == null ? 0 : subjects.size() + 1;
    }

    @Override
    public void requestLoadMore() {
        if (loadedCount < initialPageSize) {
            return;
        }

        if (subjects == null) {
            setFootAutoHide(true);
            return;
        }

        // loadEnabled acts as a busy flag. It is set before the request and cleared only in
        // onError or saveJson, so at most one page request runs at a time.
        if (!loadEnabled) {
            loadEnabled = true;
            footAutoHide = false;
            if (footView != null) {
                footView.setVisibility(View.VISIBLE);
            }
            // Requests loadStep rows starting at loadedCount.
            Http.get(topicUrl, ApiParams.pageParams(loadedCount + "", loadStep + ""), new TopicListBeanParser(), new Http.ResponseCallback() {

                @Override
                public void onSuccess(Object response) {
                    try {
                        TopicListBean topicListBean = (TopicListBean) response;
                        if (1 == topicListBean.success && topicListBean.data != null && topicListBean.data.size() > 0) {
                            loadedCount += loadStep;
                            // The adapter position of the first new row, two past the old subject
                            // count. With 8 subjects and 6 new ones this calls
                            // notifyItemRangeInserted(10, 6).
                            int size = subjects.size() + 2;
                            subjects.addAll(((TopicListBean) response).data);
                            notifyItemRangeInserted(size, topicListBean.data.size());
                        } else {
                            // An empty or unsuccessful page ends paging and hides the footer.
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
                    loadEnabled = false;
                }
            });
        }
    }

    @Override
    public void onRetry() {
        showLoading();
        loadFirstPage();
        // Hot topics are fetched again only when they are absent or empty, so a loaded carousel is
        // kept.
        if (hotTopicData == null || hotTopicData.items.size() == 0) {
            loadHotTopics();
        }
    }


    /**
     * Feeds the carousel. The page count is effectively endless, and each position is mapped onto
     * the hot-topic items modulo their count.
     */
    public class MultiplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            //让条幅在ViewPager中加载更多的页面，让它看起来像循环
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }


        @Override
        public float getPageWidth(int position) {
            //页面在ViewPaper中所占的比例
            return 0.78f;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Each page is its own inflated view (see instantiateItem), so removing that object
            // detaches the page.
            container.removeView((View) object);//移除当前的view
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Wraps position onto the items. With 3 items, positions 3, 4 and 5 show items 0, 1
            // and 2.
            final FindListBean.DataEntity.SubjectsEntity subject = hotTopicData.items.get(position % hotTopicData.items.size());
            View view = View.inflate(UiUtils.getContext(), R.layout.item_topic_header_list, null);
            SimpleDraweeView coverImage = (SimpleDraweeView) view.findViewById(R.id.topicItem_image);
            TextView titleView = (TextView) view.findViewById(R.id.topicItem_info_title);
            ImageLoader.loadImage(subject.cover, coverImage);
            titleView.setText(StringCodec.urlDecode(subject.subject_name));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A non-empty activity_url opens WebViewActivity with that URL as the intent
                    // action and "isstory" set. Otherwise the topic opens like a list row.
                    if (subject.activity_url != null && !TextUtils.isEmpty(subject.activity_url)) {
                        Intent intent = new Intent(UiUtils.getContext(), WebViewActivity.class);
                        intent.setAction(subject.activity_url);
                        intent.putExtra("isstory", true);
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a Context that is not
                        // an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        UiUtils.getContext().startActivity(intent);
                    } else {
                        AppUtils.openTopic(subject.url, subject.subject_name, subject.cover, subject.id + "");
                    }
                }
            });
            container.addView(view);//将其添加到ViewPagr
            // The returned view is the key object that isViewFromObject compares and destroyItem
            // removes.
            return view;
        }
    }

    /**
     * 头部条幅及专题item ViewHolder
     */
    private class OldTopicViewHolder extends ViewHolder {
        private LinearLayout pointContainer;//指示点的容器
        private SimpleDraweeView coverImage;
        private YT_TextView titleView, descView, timeView;

        public OldTopicViewHolder(View itemView) {
            super(itemView);
            // The tag picks the layout: 0 is the carousel header, and anything else is a topic
            // row.
            int tag = (int) itemView.getTag();
            if (tag == 0) {
                // Stores the pager in the adapter-wide field, not in this holder, so bindDataItem
                // and the page listener use whichever header holder was created last.
                viewPager = (ViewPager) itemView.findViewById(R.id.vp);
                pointContainer = (LinearLayout) itemView.findViewById(R.id.ll_point);
            } else {
                itemView.setBackgroundColor(UiUtils.getColor2(R.color.colorWhiteS));
                coverImage = (SimpleDraweeView) itemView.findViewById(R.id.topicItem_image);
                titleView = (YT_TextView) itemView.findViewById(R.id.topicItem_info_title);
                descView = (YT_TextView) itemView.findViewById(R.id.topicItem_info_1);
                timeView = (YT_TextView) itemView.findViewById(R.id.item_time);
            }
        }
    }

    /**
     * Receives the carousel's paging messages. It must be set before the header row is bound,
     * because bindDataItem and the page listener call it without a null check.
     */
    public ImageHandler1 handler;
    /**
     * Null until the header is first bound with hot data. Once set, the carousel is never rebuilt.
     */
    private MultiplePagerAdapter pagerAdapter;



}
