/*
 * Shows a vertically scrolling list of pictures, each row with a sized image, optional tag text
 * and a click that opens the detail screen at that index. The constructor first shows the last
 * first-page JSON kept in shared preferences, then loadFirstPage fetches a fresh first page and
 * saves its raw JSON back to the same key. While binding, bindDataItem calls requestLoadMore once
 * the user nears the end, and that call appends the next page at offset loadedCount. loadedCount,
 * dataList and the base class's loadEnabled flag are shared state between the bind, refresh and
 * load-more paths.
 */
package com.eldevel.yuntooapk.activity.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.ImageDetailActivity_revise;
import com.eldevel.yuntooapk.activity.MainActivity;
import com.eldevel.yuntooapk.base.BaseApplication;
import com.eldevel.yuntooapk.base.DismissListener;
import com.eldevel.yuntooapk.bean.EldevelImageListBean;
import com.eldevel.yuntooapk.bean.parser.EldevelImageListBeanParser;
import com.eldevel.yuntooapk.utils.JsonUtil;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.StringCodec;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.utils.request.ApiParams;
import com.eldevel.yuntooapk.utils.image.ImageLoader;
import com.eldevel.yuntooapk.view.EmptyView_H;
import com.eldevel.yuntooapk.view.TagsView_AddText;

import java.io.File;
import java.util.List;

/**
 * Each row is held by PictureViewHolder; head and foot views are set through base adapter setters
 * in the constructor.
 */
public class EldevelPagerListAdapter extends BaseRecyclerViewAdapter {
    private List<EldevelImageListBean.DataEntity> dataList;

    private DismissListener refreshCallback;
    /**
     * Also serves as the offset sent with the next page request; a value below pageSize stops
     * requestLoadMore.
     */
    private int loadedCount = 0;//已加载的item数

    /**
     * Number of items asked for by each follow-up page, and the amount added to loadedCount after
     * each one succeeds.
     */
    private int pageStep = 10;
    /**
     * Size of the first page, the loadedCount threshold in requestLoadMore, and half the list size
     * needed before prefetching starts in bindDataItem.
     */
    private int pageSize = 10;

    /**
     * Used only for the first page; listUrl below serves every later page.
     */
    private final String refreshUrl = AppConfig.BASE_URL + "api/picture/refresh/";
    private final String listUrl = AppConfig.BASE_URL + "api/picture/";

    private final String recommendTagUrl = AppConfig.BASE_URL + "api/picture/recommend_tag/";
    /**
     * Highest position bound so far; starting at 1 means positions 0 and 1 never get the slide-in
     * animation.
     */
    private int maxPosition = 1;
    private boolean loaded = false;

    @Override
    public int getDataCount() {
        // A null list, such as before any cache or network data arrives, counts as zero rows.
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Cached rows appear at once, then the network refresh replaces dataList when it returns.
     */
    public EldevelPagerListAdapter() {
        //设置头布局和脚布局
        setHeadView(new EmptyView_H(UiUtils.getContext(), UiUtils.dp2px(0), UiUtils.getColor2(R.color.color_ffffff)));
        setFootView(UiUtils.inflateView(R.layout.item_foot_loadingview));
        //从缓存读取数据
        String jsonCacheString = AppUtils.getPrefs().getString("CACHE_ELDEVEL_LIST", "");
        if (!TextUtils.isEmpty(jsonCacheString)) {
            try {
                EldevelImageListBean imageListBean = JsonUtil.fromJson(jsonCacheString, EldevelImageListBean.class);
                if (1 == imageListBean.success) {
                    dataList = imageListBean.data;
                    if (dataList != null) {
                        // Treats the cache as a full first page so load-more can continue from
                        // offset pageSize.
                        loadedCount = pageSize;
                    }
                }
            } catch (Exception e) {
                Logger.error("缓存解析异常");
                e.printStackTrace();
            }
        }
        //请求网络数据
        loadFirstPage();

    }


    @Override
    protected ViewHolder createViewHolder(View inflate) {
        return new PictureViewHolder(inflate);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        return UiUtils.inflateView(R.layout.item_eldevel_image);
    }

    @Override
    protected int getItemType(int position) {
        // Every row shares one view type, so createItemView always inflates the same layout.
        return 99;
    }

    @Override
    protected boolean bindDataItem(final ViewHolder holder, final int position, int type) {
        final PictureViewHolder pictureViewHolder = (PictureViewHolder) holder;
        // Rows bound for the first time past maxPosition start with 100dp top padding that
        // animates to 0 over 1000 ms; rebinding an earlier position skips this.
        if (position > maxPosition) {
            holder.itemView.setPadding(0, UiUtils.getDimensionOffset(R.dimen.base100dp), 0, 0);
            ValueAnimator animator = ValueAnimator.ofInt(UiUtils.getDimensionOffset(R.dimen.base100dp), 0).setDuration(1000);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int n = (Integer) animation.getAnimatedValue();
                    holder.itemView.setPadding(0, n, 0, 0);
                }
            });
            animator.start();
        }
        if (position > maxPosition) {
            maxPosition = position;
        }
        // position indexes dataList directly.
        EldevelImageListBean.DataEntity entity = dataList.get(position);

        if (entity != null) {
            try {
                // Tags are hidden only when both the intro and the tag list are empty.
                if (TextUtils.isEmpty(entity.picture_intro) && TextUtils.isEmpty(entity.pro_tag_list)) {
                    pictureViewHolder.tagsView.setVisibility(View.GONE);
                } else {
                    pictureViewHolder.tagsView.setVisibility(View.VISIBLE);
                }
                pictureViewHolder.tagsView.setFlowTags(StringCodec.urlDecode(entity.pro_tag_list), StringCodec.urlDecode(entity.picture_intro), 1, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Failures in sizing or image loading are caught separately, so the click listener
            // below is still attached.
            try {
                if (recyclerView != null) {
                    // Available width is the list width minus 15dp; the layout itself gets the
                    // full display width.
                    int realWidth = recyclerView.getWidth() - UiUtils.getDimensionOffset(R.dimen.base15dp);
                    int height = entity.image_height;
                    int width = entity.image_width;
                    Display disp = ((WindowManager) BaseApplication.getInstance()
                            .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                    int screenWidth = disp.getWidth();
                    // If any of the widths or heights is 0 the ratio can't be used, so a fixed
                    // 122dp height is applied.
                    if (realWidth == 0 || height == 0 || width == 0) {
                        pictureViewHolder.imageLayout.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, UiUtils.getDimensionOffset(R.dimen.base122dp)));
                    } else {
                        // Height keeps the picture's aspect ratio: realWidth 1000, width 800,
                        // height 600 gives ratio 1.333 and height 750; anything under 122dp is
                        // raised to 122dp.
                        int correctHeight = (int) ((float) realWidth / (float) (width * 1.0 / height));
                        pictureViewHolder.imageLayout.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, correctHeight <= UiUtils.getDimensionOffset(R.dimen.base122dp) ? UiUtils.getDimensionOffset(R.dimen.base122dp) : correctHeight));
                    }
                }
                // Pictures judged large by UiUtils.isLargeImage go to the subsampling view, which
                // is fed a downloaded file instead of a URL.
                if (UiUtils.isLargeImage(entity.image_width, entity.image_height, entity.picture_id + "")) {
                    pictureViewHolder.image.setVisibility(View.GONE);
                    pictureViewHolder.largeImage.setVisibility(View.VISIBLE);
                    pictureViewHolder.largeImage.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                    try {
                        Glide.with(BaseApplication.getInstance())
                                .load(entity.image_url)
                                .downloadOnly(new SimpleTarget<File>() {
                                    @Override
                                    public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                                        showImage(resource, glideAnimation);
                                    }

                                    public void showImage(File resource, GlideAnimation<? super File> glideAnimation) {
                                        // Opens the file at scale 1 centred on point (0,0) with
                                        // orientation 0.
                                        pictureViewHolder.largeImage.setImage(ImageSource.uri(Uri.fromFile(resource)), new ImageViewState(1f, new PointF(0, 0), 0));
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    pictureViewHolder.image.setVisibility(View.VISIBLE);
                    pictureViewHolder.largeImage.setVisibility(View.GONE);
                    // An average color, when present, is shown as the placeholder while the image
                    // loads.
                    if (!TextUtils.isEmpty(entity.image_ave)) {
                        AppUtils.setPlaceholderColor(entity.image_ave, pictureViewHolder.image);
                    }
                    ImageLoader.loadImage(entity.image_url, pictureViewHolder.image);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            pictureViewHolder.clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The full list is handed over through a static field, and only the index
                    // travels in the intent.
                    BaseApplication.imageList = dataList;
                    intent.putExtra("imageIndex", position);
                    UiUtils.startActivity(ImageDetailActivity_revise.class, intent);
                }
            });
            // Prefetch starts only once the list holds at least 2 × pageSize (20) items, and only
            // for rows within the last 15: with 20 items, binding position 5 or later requests
            // more.
            if (dataList.size() >= pageSize * 2 && position >= (dataList.size() - 15)) {
                requestLoadMore();
            }
        }
        return false;
    }


    /**
     * 下拉刷新
     */
    private synchronized void loadFirstPage() {
        // The foot view is shown as a loading indicator until the response arrives.
        if (footView != null) {
            footView.setVisibility(View.VISIBLE);
        }
        // Always asks for offset 0 and pageSize items, so a refresh replaces the list rather than
        // appending.
        Http.getWithBody(refreshUrl, MainActivity.class,
                ApiParams.pageParams("0", "" + pageSize),
                new EldevelImageListBeanParser(),
                new Http.ResponseCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        // The dismiss callback runs before parsing, so it fires whether or not the
                        // response holds data.
                        if (refreshCallback != null) {
                            refreshCallback.onDismiss();
                        }
                        try {
                            EldevelImageListBean imageListBean = (EldevelImageListBean) object;
                            if (1 == imageListBean.success) {
                                List<EldevelImageListBean.DataEntity> list = imageListBean.data;
                                if (list != null) {
                                    // loadedCount is reset to pageSize however many items came
                                    // back, so load-more then continues from that offset.
                                    loadedCount = pageSize;
                                }
                                dataList = convertList(list);
                                // A null data list leaves dataList null and shows the no-data tip;
                                // an empty one is shown as empty and also gets the tip.
                                if (dataList != null) {
                                    notifyDataSetChanged();
                                    if (list.size() == 0) {
                                        showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
                                    }
                                } else {
                                    showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
                                }
                            } else {
                                // A response whose success is not 1 leaves the current rows in
                                // place and only shows the tip.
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
                    public void onError(String error) {
                        Logger.error(error);
                        if (footView != null) {
                            // Network errors show the reload tip, which differs from the no-data
                            // tip used above.
                            showNoMore(UiUtils.getString2(R.string.reloadTip));
                        }
                    }

                    @Override
                    public void saveJson(String json) {
                        // Stores the raw first-page JSON that the constructor reads on the next
                        // launch.
                        AppUtils.getPrefs().edit().putString("CACHE_ELDEVEL_LIST", json).commit();
                    }
                }
        );
    }

    /**
     * Returns the list unchanged; both the refresh and load-more paths pass their data through it.
     */
    private List<EldevelImageListBean.DataEntity> convertList(List<EldevelImageListBean.DataEntity> list) {
        return list;
    }

    @Override
    protected void requestLoadMore() {

        // After a refresh loadedCount equals pageSize, so this only stops loading when it is below
        // that.
        if (loadedCount < pageSize) {//如果已加载的item数小于每页的数量，则说明没有更多了，取消加载
            return;
        }
        // With no list to append to, the foot view is set to auto-hide and no request is made.
        if (dataList == null) {
            setFootAutoHide(true);
        } else if (!loadEnabled) {
            loadEnabled = true;
            footAutoHide = false;
            if (footView != null) {
                footView.setVisibility(View.VISIBLE);
            }
            Http.getWithBody(listUrl, MainActivity.class,
                    ApiParams.pageParams(loadedCount + "", pageStep + ""),
                    new EldevelImageListBeanParser(),
                    new Http.ResponseCallback() {
                        @Override
                        public void onSuccess(Object object) {
                            try {
                                EldevelImageListBean imageListBean = (EldevelImageListBean) object;
                                if (1 == imageListBean.success && imageListBean.data != null) {
                                    if (imageListBean.data != null) {
                                        // Adds pageStep whatever the number of items actually
                                        // returned.
                                        loadedCount = loadedCount + pageStep;
                                    }
                                    // Start position is taken before addAll so it points past the
                                    // existing rows, shifted by one.
                                    int positionStart = dataList.size() + 1;
                                    List<EldevelImageListBean.DataEntity> convertList = convertList(imageListBean.data);
                                    dataList.addAll(convertList);
                                    notifyItemRangeInserted(positionStart, convertList.size());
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
                        public void onError(String error) {
                            // Clearing the guard lets the next bind near the end try the same
                            // offset again.
                            loadEnabled = false;
                            Logger.error(error);
                            setFootAutoHide(true);
                        }

                        @Override
                        public void saveJson(String json) {
                            // Clearing the guard here is what allows the next page once a response
                            // has been received.
                            loadEnabled = false;
                        }
                    }
            );
        }
    }


    @Override
    public void onRetry() {
        // Shows the loading state before reissuing the first-page request.
        showLoading();
        loadFirstPage();
    }

    /**
     * Looks up the tag text, sizing frame, click area and the two alternative image views;
     * bindDataItem shows only one image view at a time.
     */
    private class PictureViewHolder extends ViewHolder {
        private TagsView_AddText tagsView;
        private FrameLayout imageLayout;
        private View clickView;
        private SimpleDraweeView image;
        private SubsamplingScaleImageView largeImage;

        public PictureViewHolder(View inflate) {
            super(inflate);
            int position = (int) inflate.getTag();
            tagsView = (TagsView_AddText) inflate.findViewById(R.id.searchItemName);
            imageLayout = (FrameLayout) inflate.findViewById(R.id.itemImageLayout);
            clickView = inflate.findViewById(R.id.clickView);
            image = (SimpleDraweeView) inflate.findViewById(R.id.searchItemImage);
            largeImage = (SubsamplingScaleImageView) inflate.findViewById(R.id.searchItemImage_s);
        }
    }
}
