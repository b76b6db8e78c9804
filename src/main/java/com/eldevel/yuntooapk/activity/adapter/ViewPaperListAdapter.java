/*
 * Shows a vertically scrolling list of picked pictures, with a title, an intro and an image per
 * item, fetched page by page from the picked_pic endpoint. The constructor first restores the last
 * first-page response saved in preferences, then requests page one; that request's saveJson
 * callback overwrites the same preference key, so the next adapter instance starts from fresh
 * cache. Binding a row near the end of a long enough list calls requestLoadMore, which appends the
 * next page using loadOffset and the loadEnabled flag to keep one request in flight. Tapping a row
 * opens a full-screen share popup for that item.
 */
package com.eldevel.yuntooapk.activity.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.base.BaseActivity;
import com.eldevel.yuntooapk.base.BaseApplication;
import com.eldevel.yuntooapk.base.DismissListener;
import com.eldevel.yuntooapk.bean.EldevelImageListBean;
import com.eldevel.yuntooapk.bean.parser.ViewpaperBeanParser;
import com.eldevel.yuntooapk.bean.parser.EldevelImageListBeanParser;
import com.eldevel.yuntooapk.utils.JsonUtil;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.StringCodec;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.image.ImageLoader;
import com.eldevel.yuntooapk.utils.request.ApiParams;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.view.EmptyView_H;
import com.eldevel.yuntooapk.view.YT_TextView;

import java.io.File;
import java.util.List;

public class ViewPaperListAdapter extends BaseRecyclerViewAdapter {

    /**
     * Backing list for the rows; null until a cache or network load succeeds, and replaced
     * wholesale by each first-page load.
     */
    private List<EldevelImageListBean.DataEntity> dataList;
    /**
     * Offset sent with the next load-more request; it stays 0 until a first page with a non-null
     * list arrives, which keeps requestLoadMore from running.
     */
    private int loadOffset = 0;
    private int loadMoreSize = 10;
    private int pageSize = 10;
    private Context context;
    /**
     * Notified once the first-page request finishes, on success or on error.
     */
    private DismissListener loadListener;

    public ViewPaperListAdapter(Context context) {
        setHeadView(new EmptyView_H(UiUtils.getContext(), UiUtils.dp2px(0), UiUtils.getColor2(R.color.color_ffffff)));
        setFootView(UiUtils.inflateView(R.layout.item_foot_loadingview));

        this.context = context;
        // Raw JSON of the last successful first-page response, written by saveJson in
        // loadFirstPage; an empty string means nothing is cached yet.
        String cacheData = AppUtils.getPrefs().getString("CACHE_VIEW_PAPER_LIST", "");
        if(!TextUtils.isEmpty(cacheData)){
            try {
                EldevelImageListBean data = JsonUtil.fromJson(cacheData, EldevelImageListBean.class);
                if (1 == data.success) {
                    dataList = data.data;
                    // Marks the first page as already covered so paging continues from offset 10
                    // even before the network answers.
                    if(dataList != null)loadOffset = pageSize;
                }
            } catch (Exception e) {
                Logger.error("缓存解析异常");
                e.printStackTrace();
            }
        }

        // Always refreshes from the network, so cached rows are shown only until this response
        // replaces them.
        loadFirstPage();
    }


    private void loadFirstPage(){
        if (footView != null)footView.setVisibility(View.VISIBLE);
        // Requests offset 0 with pageSize items, e.g. page params ("0", "10").
        Http.get(getPickedPicUrl(), ApiParams.pageParams("0", pageSize + ""), new EldevelImageListBeanParser(), new Http.ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                if (loadListener != null) loadListener.onDismiss();
                Logger.debug("url信息：" + result.toString());
                try {
                    EldevelImageListBean loadMore = (EldevelImageListBean) result;
                    if (1 == loadMore.success) {
                        List<EldevelImageListBean.DataEntity> list = loadMore.data;
                        // Set even for an empty list, so requestLoadMore is not blocked by its
                        // offset guard; it still only fires once 20 or more rows exist.
                        if (list != null)loadOffset = pageSize;
                        // Replaces rather than appends, so a retry never duplicates rows.
                        dataList = processList(list);
                        if(dataList != null){
                            notifyDataSetChanged();
                            // An empty list is kept as data (zero rows) while the foot view shows
                            // the no-data tip.
                            if(list.size() == 0){
                                showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
                            }
                        }else{
                            showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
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
            public void onError(String msg) {
                Logger.error(msg);
                if (footView != null) {
                    // Network errors use the reload tip instead of the no-data tip.
                    showNoMore(UiUtils.getString2(R.string.reloadTip));
                }
                if (loadListener != null) loadListener.onDismiss();
            }

            @Override
            public void saveJson(String msg) {
                // Stores the raw response under the key the constructor reads.
                AppUtils.getPrefs().edit().putString("CACHE_VIEW_PAPER_LIST", msg).commit();
            }
        });
    }

    public String getPickedPicUrl() {
        return AppConfig.BASE_URL + "v3/picked_pic?client_type=2";
    }

    /**
     * Returns its input unchanged; both first-page and load-more results pass through it before
     * they reach dataList.
     */
    private List<EldevelImageListBean.DataEntity> processList(List<EldevelImageListBean.DataEntity> list) {
        return list;
    }

    @Override
    public void onRetry() {
        // Shows the loading state, then repeats the same first-page request.
        showLoading();
        loadFirstPage();
    }

    public void setLoadListener(DismissListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    protected ViewHolder createViewHolder(View view) {
        return new PaperViewHolder(view);
    }

    @Override
    protected View createItemView(ViewGroup parent, int itemType) {
        return UiUtils.inflateView(R.layout.item_view_paper);
    }

    @Override
    protected int getItemType(int position) {
        // Returns one constant type, so every row uses item_view_paper and PaperViewHolder.
        return 99;
    }

    /**
     * Highest position bound so far; starting at 1 means positions 0 and 1 never animate.
     */
    private int maxPosition = 1;
    @Override
    protected boolean bindDataItem(final ViewHolder holder, int position, int itemType) {
        PaperViewHolder viewHolder = (PaperViewHolder) holder;
        // Only rows past any earlier-bound position slide in, so scrolling back up does not replay
        // the animation. Example: after binding 0 to 5, binding 6 animates, while rebinding 3 does
        // not.
        if (position > maxPosition) {
            holder.itemView.setPadding(0, UiUtils.getDimensionOffset(R.dimen.base100dp), 0, 0);
            // Animates the top padding from 100dp down to 0 over 1000 ms, which makes the content
            // drop into place.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(UiUtils.getDimensionOffset(R.dimen.base100dp), 0).setDuration(1000);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int animatorValue = (Integer) animation.getAnimatedValue();
                    holder.itemView.setPadding(0, animatorValue, 0, 0);
                }
            });
            valueAnimator.start();
        }
        if (position > maxPosition) maxPosition = position;

        final EldevelImageListBean.DataEntity data = dataList.get(position);
        if (data != null) {
            try {
                viewHolder.titleView.setText("#" + StringCodec.urlDecode(data.picture_ref_info));
                viewHolder.contentView.setText(StringCodec.urlDecode(data.picture_intro));

                //判断大图
                if (UiUtils.isLargeImage(data.image_width, data.image_height, data.picture_id + "")) {
                    viewHolder.imageView.setVisibility(View.GONE);
                    viewHolder.largeImageView.setVisibility(View.VISIBLE);
                    viewHolder.largeImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                    try {
                        // Glide only downloads the file here; the subsampling view then decodes it
                        // from the local file URI at scale 1, centered at (0,0) with orientation
                        // 0.
                        Glide.with(BaseApplication.getInstance())
                                .load(data.image_url)
                                .downloadOnly(new SimpleTarget<File>() {
                                    @Override
                                    public void onResourceReady(final File resource, com.bumptech.glide.request.animation.GlideAnimation<? super File> glideAnimation) {
                                        showImage(resource, glideAnimation);
                                    }

                                    public void showImage(File source, com.bumptech.glide.request.animation.GlideAnimation<? super File> glideAnimation) {
                                        viewHolder.largeImageView.setImage(ImageSource.uri(Uri.fromFile(source)), new ImageViewState(1f, new PointF(0, 0), 0));
                                    }
                                });
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    viewHolder.imageView.setVisibility(View.VISIBLE);
                    viewHolder.largeImageView.setVisibility(View.GONE);

                    // Paints a placeholder color from image_ave while the image loads; this is
                    // skipped when the value is empty.
                    if(!TextUtils.isEmpty(data.image_ave))AppUtils.setPlaceholderColor(data.image_ave, viewHolder.imageView);
                    ImageLoader.loadImage(data.image_url, viewHolder.imageView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Loads more only once at least 20 rows exist and the bound row is among the last 15.
            // With 20 rows, positions 5 to 19 trigger it; with 30 rows, positions 15 to 29.
            if (dataList.size() >= 20)
                if (position >= dataList.size() - 15) requestLoadMore();

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Captures this row's entity, so a recycled holder gets a new listener on
                    // every bind.
                    showPopup(data);
                }
            });
        }
        return false;
    }

    private void showPopup(EldevelImageListBean.DataEntity data) {
        // Inflated without a parent because the popup owns the view.
        View contentView = LayoutInflater.from(context).inflate(R.layout.popw_view_paper, null);
        PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        // Fills the share layout for this entity before it becomes the popup content.
        UiUtils.showSharePopup(popupWindow, contentView, data);
        popupWindow.setContentView(contentView);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.popupAnimation2);
        // Anchors on the content view of the current top activity, which must be a BaseActivity
        // for this cast to succeed.
        popupWindow.showAtLocation(((BaseActivity)UiUtils.getTopActivity()).getContentView(), Gravity.CENTER, 0, 0);
    }

    @Override
    public int getDataCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    protected void requestLoadMore() {
        // Blocks paging until a first page has set the offset.
        if (loadOffset < pageSize) return;
        if (dataList == null) {
            setFootAutoHide(true);
        } else {
            // loadEnabled guards against parallel requests; it is cleared in the saveJson and
            // onError callbacks, not in onSuccess.
            if (!loadEnabled) {
                loadEnabled = true;
                footAutoHide = false;
                if (footView != null) footView.setVisibility(View.VISIBLE);
                // Requests loadMoreSize items from the current offset, e.g. ("10", "10") and then
                // ("20", "10").
                Http.get(getPickedPicUrl(), ApiParams.pageParams(loadOffset + "", loadMoreSize + ""), new ViewpaperBeanParser(), new Http.ResponseCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        try {
                            EldevelImageListBean loadMore = (EldevelImageListBean) result;
                            if (1 == loadMore.success && loadMore.data != null) {
                                // Advances by a full page whatever the returned count, e.g. 10
                                // becomes 20.
                                if (loadMore.data != null) loadOffset = loadOffset + loadMoreSize;
                                // Computed before addAll from the old size plus one. With 20 rows
                                // and 10 new items, it notifies 10 inserted items starting at
                                // index 21.
                                int insertIndex = dataList.size() + 1;
                                List<EldevelImageListBean.DataEntity> list = processList(loadMore.data);
                                dataList.addAll(list);
                                notifyItemRangeInserted(insertIndex, list.size());
                            } else {
                                // A failed or empty-data response stops further automatic footer
                                // display and hides the footer once attached to a RecyclerView.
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
                    public void saveJson(String msg) {
                        loadEnabled = false;
                    }

                    @Override
                    public void onError(String msg) {
                        loadEnabled = false;
                        Logger.error(msg);
                        setFootAutoHide(true);
                    }
                });
            }
        }
    }


    /**
     * Caches the views of one item_view_paper row and gives each row a white background.
     */
    private class PaperViewHolder extends ViewHolder {
        private SimpleDraweeView imageView;
        private SubsamplingScaleImageView largeImageView;
        private YT_TextView titleView;
        private YT_TextView contentView;
        /**
         * Looked up but not read by this adapter.
         */
        private LinearLayout paperContainer;

        public PaperViewHolder(View itemView) {
            super(itemView);
            itemView.setBackgroundColor(UiUtils.getColor2(R.color.colorWhiteS));
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.searchItemImage);
            largeImageView = (SubsamplingScaleImageView) itemView.findViewById(R.id.searchItemImage_s);
            titleView = (YT_TextView) itemView.findViewById(R.id.tv_title);
            contentView = (YT_TextView) itemView.findViewById(R.id.tv_content);
            paperContainer = (LinearLayout) itemView.findViewById(R.id.item_view_paper);
        }
    }
}
