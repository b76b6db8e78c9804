/*
 * Backs a staggered two-column grid of the member's collected pictures, with a full-span header
 * above the items and a full-span loading footer below them. The constructor adds both views and
 * fetches the first page; binding near the end of a long list fetches further pages by offset.
 * Both fetches and both removal methods change dataList and loadedCount together, and every
 * adapter position is one past the list index because of the header. A long press on an item can
 * uncollect it on the server, and a successful result removes it from the grid.
 */
package com.eldevel.yuntooapk.activity.adapter;

import android.content.Intent;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.ImageDetailActivity_revise;
import com.eldevel.yuntooapk.activity.MainActivity;
import com.eldevel.yuntooapk.base.BaseApplication;
import com.eldevel.yuntooapk.bean.EldevelImageListBean;
import com.eldevel.yuntooapk.bean.parser.EldevelImageListBeanParser;
import com.eldevel.yuntooapk.event.CollectChangedEvent;
import com.eldevel.yuntooapk.event.LoadingEvent;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.StringCodec;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.image.ImageLoader;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.utils.request.ApiParams;
import com.eldevel.yuntooapk.view.TagsView_AddText;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class MyCollectImageListAdapter extends BaseRecyclerViewAdapter {

    /**
     * Null until the first page succeeds, so getDataCount reports 0 until then; load-more pages
     * are appended to this same list.
     */
    private List<EldevelImageListBean.DataEntity> dataList;
    /**
     * Offset sent with the next page request; 0 means the first page has not loaded yet, which
     * blocks requestLoadMore.
     */
    private int loadedCount = 0;
    private int pageSize = 10;
    private int firstPageSize = 10;
    private final String apiUrl = AppConfig.BASE_URL + "api/member/picture/collected/";


    public MyCollectImageListAdapter() {

        // Full-span layout params make the header stretch across both grid columns instead of
        // taking one cell.
        StaggeredGridLayoutManager.LayoutParams lp1 = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp1.setFullSpan(true);
        View headerView = UiUtils.inflateView(R.layout.item_head_52dp);
        headerView.setLayoutParams(lp1);
        setHeadView(headerView);

        StaggeredGridLayoutManager.LayoutParams lp2 = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2.setFullSpan(true);
        View footView = UiUtils.inflateView(R.layout.item_foot_loadingview);
        footView.setLayoutParams(lp2);
        setFootView(footView);

        // Loading starts as soon as the adapter is built, so the header and footer views must
        // already be set before this call.
        loadFirstPage();
    }

    @Override
    protected ViewHolder createViewHolder(View inflate) {
        return new ImageViewHolder(inflate);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        return UiUtils.inflateView(R.layout.item_collect_image);
    }

    @Override
    protected int getItemType(int position) {
        // Every data item shares the one view type 99 and so uses the single item_collect_image
        // layout.
        return 99;
    }

    @Override
    protected boolean bindDataItem(ViewHolder holder, final int position, int itemViewType) {
        ImageViewHolder mImageHolder = (ImageViewHolder) holder;
        // position is used directly as an index into dataList.
        final EldevelImageListBean.DataEntity item = dataList.get(position);

        if (item != null) {
            //设置标签
            try {
                // The tag view is hidden only when both the tag list and the intro are empty; the
                // decoded text is set either way.
                if (TextUtils.isEmpty(item.pro_tag_list) && TextUtils.isEmpty(item.picture_intro)) {
                    mImageHolder.tagsView.setVisibility(View.GONE);
                } else {
                    mImageHolder.tagsView.setVisibility(View.VISIBLE);
                }
                mImageHolder.tagsView.setFlowTags(StringCodec.urlDecode(item.pro_tag_list), StringCodec.urlDecode(item.picture_intro), null);
            } catch (Exception en) {
                en.printStackTrace();
            }

            try {
                //设置图片尺寸
                if (recyclerView != null) {
                    // The cell width is half the RecyclerView width minus a margin; with imgWidth
                    // 530 and an 800x1200 image, ratio_ini is 0.667 and the height becomes 795. If
                    // the recycler has not been laid out yet, or either stored dimension is 0, a
                    // fixed 122dp height is used instead.
                    int imgWidth = recyclerView.getWidth() / 2 - UiUtils.getDimensionOffset(R.dimen.base5dp);
                    int imgHeight = item.image_height;
                    int imgWidth_ini = item.image_width;
                    if (imgWidth == 0 || imgHeight == 0 || imgWidth_ini == 0) {
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imgWidth, UiUtils.getDimensionOffset(R.dimen.base122dp));
                        mImageHolder.imageLayout.setLayoutParams(lp);
                    } else {
                        double ratio_ini = imgWidth_ini * 1.0 / imgHeight;
                        int scaleValue = (int) ((float) imgWidth / (float) ratio_ini);
                        // Heights at or below 122dp are raised to 122dp, so very wide images never
                        // give a cell shorter than that.
                        if (scaleValue <= UiUtils.getDimensionOffset(R.dimen.base122dp)) {
                            scaleValue = UiUtils.getDimensionOffset(R.dimen.base122dp);
                        }
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imgWidth, scaleValue);
                        mImageHolder.imageLayout.setLayoutParams(lp);
                    }
                }

                //设置图片显示
                if (UiUtils.isLargeImage(item.image_width, item.image_height, item.picture_id + "")) {
                    mImageHolder.thumbnail.setVisibility(View.GONE);
                    mImageHolder.scaleImage.setVisibility(View.VISIBLE);
                    mImageHolder.scaleImage.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                    try {
                        com.eldevel.yuntooapk.utils.http.core.ImageLoader.displayLargeImage(item.image_url, mImageHolder.scaleImage, item.image_ave);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    mImageHolder.thumbnail.setVisibility(View.VISIBLE);
                    mImageHolder.scaleImage.setVisibility(View.GONE);

                    if (!TextUtils.isEmpty(item.image_ave)) {
                        AppUtils.setPlaceholderColor(item.image_ave, mImageHolder.thumbnail);
                    }
                    ImageLoader.loadImage(item.image_url, mImageHolder.thumbnail);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            //图片点击
            mImageHolder.clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen reads the shared BaseApplication.imageList rather than
                    // data in the intent, so this adapter's live list is handed over and every
                    // entry is flagged collected, since all of them came from the collected list.
                    Intent intent = new Intent();
                    BaseApplication.imageList = dataList;
                    if (BaseApplication.imageList != null) {
                        for (int i = 0; i < BaseApplication.imageList.size(); i++) {
                            BaseApplication.imageList.get(i).is_collected = true;
                        }
                    }
                    // indexOf(item) gives the item's current index, which can differ from the
                    // bound position after removals.
                    intent.putExtra("imageIndex", dataList.indexOf(item));
                    UiUtils.startActivity(ImageDetailActivity_revise.class, intent);
                }
            });

            //长按事件
            mImageHolder.clickView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AppUtils.showBottomDialog("取消收藏", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // On a true result the item is removed locally by id; false only shows
                            // a toast and leaves the grid unchanged.
                            AppUtils.setPictureCollected(item.picture_id + "", item.db_ref_info, false, new AppUtils.ResultCallback() {
                                @Override
                                public void onSuccessResult(boolean flag) {
                                    if (flag) {
                                        removeCollectedItem(item.picture_id + "");
                                    } else {
                                        UiUtils.showToast("操作失败");
                                    }
                                }

                                @Override
                                public void successTotal(int total) {

                                }
                            });
                        }
                    }, "取消", null);
                    // Returning true consumes the long press so the normal click does not also
                    // open the detail screen.
                    return true;
                }
            });

            //加载更多
            if (dataList.size() >= 20) {
                if (position >= dataList.size() - 15) {
                    requestLoadMore();
                }
            }
        }
        return false;
    }

    @Override
    public int getDataCount() {
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Looks up the views of one collected-image cell once so binding does not search the layout
     * again.
     */
    private class ImageViewHolder extends ViewHolder {

        private View clickView;
        private TagsView_AddText tagsView;
        private FrameLayout imageLayout;
        private SimpleDraweeView thumbnail; //缩略图
        private SubsamplingScaleImageView scaleImage;


        public ImageViewHolder(View inflate) {
            super(inflate);
            // The inflated view must carry an Integer tag, or the unboxing cast throws; the value
            // itself is not used afterwards.
            int itemViewType = (Integer) inflate.getTag();
            imageLayout = (FrameLayout) inflate.findViewById(R.id.itemImageLayout);
            clickView = inflate.findViewById(R.id.clickView);
            thumbnail = (SimpleDraweeView) inflate.findViewById(R.id.searchItemImage);
            scaleImage = (SubsamplingScaleImageView) inflate.findViewById(R.id.searchItemImage_s);
            tagsView = (TagsView_AddText) inflate.findViewById(R.id.searchItemName);
        }
    }

    /**
     * Fetches offset 0 with firstPageSize items and replaces dataList entirely, which is also how
     * onRetry reloads.
     */
    private void loadFirstPage() {
        if (footView != null) {
            footView.setVisibility(View.VISIBLE);
        }

        Http.getWithBody(apiUrl, MainActivity.class, ApiParams.pageParams("0", firstPageSize + ""), new EldevelImageListBeanParser(),
                new Http.ResponseCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        try {
                            EldevelImageListBean datas = (EldevelImageListBean) result;
                            if (1 == datas.success) {
                                // The offset is set to the requested page size, not the number of
                                // items returned or kept after filtering.
                                loadedCount = firstPageSize;
                                List<EldevelImageListBean.DataEntity> list = removeInvalidItems(datas.data);
                                dataList = prepareList(list);
                                if (dataList != null) {
                                    notifyDataSetChanged();
                                }
                            } else if (footView != null) {
                                String noMore = UiUtils.getString2(R.string.reloadTip_nodata);
                                showNoMore(noMore);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (footView != null) {
                                String noMore = UiUtils.getString2(R.string.reloadTip_nodata);
                                showNoMore(noMore);
                            }
                        }
                    }

                    @Override
                    public void onError(String errorStr) {
                        Logger.error(errorStr);
                        if (footView != null) {
                            // A network error shows the reload tip instead of the no-data tip and
                            // posts LoadingEvent(true).
                            String noMore = UiUtils.getString2(R.string.reloadTip);
                            showNoMore(noMore);
                            EventBus.getDefault().post(new LoadingEvent(true));
                        }
                    }

                    @Override
                    public void saveJson(String json) {
                        EventBus.getDefault().post(new LoadingEvent(true));
                    }
                });
    }

    /**
     * 数据处理，当前原样返回
     */
    private List<EldevelImageListBean.DataEntity> prepareList(List<EldevelImageListBean.DataEntity> dataList) {
        // Returns the same list object, so later in-place removals on the result also change the
        // list passed in.
        return dataList;
    }

    @Override
    protected void requestLoadMore() {
        // Checks run in order: no first page yet, no list yet, then a request already running
        // (loadEnabled true).
        if (loadedCount <= 0) {
            return;
        }
        if (dataList == null) {
            setFootAutoHide(true);
            return;
        }
        if (loadEnabled == true) {
            return;
        }
        // loadEnabled stays true until onError or saveJson clears it, which keeps overlapping page
        // requests out.
        loadEnabled = true;
        footAutoHide = false;

        if (footView != null) {
            footView.setVisibility(View.VISIBLE);
        }

        // Requests pageSize items starting at loadedCount; for example after the first page of 10
        // the offset is 10, then 20.
        Http.getWithBody(apiUrl, MainActivity.class, ApiParams.pageParams(loadedCount + "", pageSize + ""), new EldevelImageListBeanParser(), new Http.ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    EldevelImageListBean datas = (EldevelImageListBean) result;
                    if (1 == datas.success && datas.data != null && datas.data.size() > 0) {
                        //更新下次加载的起始位置
                        if (datas.data != null) {
                            loadedCount += pageSize;
                        }
                        // start is taken before appending; the +1 skips the header, so with 12
                        // items the new rows begin at adapter position 13.
                        int start = dataList.size() + 1;  // + headView
                        List<EldevelImageListBean.DataEntity> nextList = prepareList(datas.data);
                        dataList.addAll(removeInvalidItems(nextList));
                        // nextList is the same object that removeInvalidItems filtered in place,
                        // so its size here counts only the items actually appended.
                        notifyItemRangeInserted(start, nextList.size());
                    } else {
                        // An empty or failed page shows the no-data tip only if nothing is loaded;
                        // otherwise the footer is hidden, which ends paging.
                        if (dataList.size() == 0) {
                            String noMore = UiUtils.getString2(R.string.reloadTip_nodata);
                            showNoMore(noMore);
                        } else {
                            //自动隐藏FootView
                            setFootAutoHide(true);
                            //直接隐藏footView
                            if (footView != null && recyclerView != null) {
                                footView.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    setFootAutoHide(true);
                }
            }

            @Override
            public void onError(String errorStr) {
                loadEnabled = false;
                Logger.error(errorStr);
                setFootAutoHide(true);
            }

            @Override
            public void saveJson(String json) {
                loadEnabled = false;
            }
        });
    }


    //----------------------------------------------------------------------其他逻辑

    public void removeCollectedItem(String itemId) {
        // Empty ids or a missing list are ignored; only the first entry whose picture_id matches
        // is removed.
        if (TextUtils.isEmpty(itemId)) {
            return;
        }
        if (dataList == null) {
            return;
        }
        for (int i = 0; i < dataList.size(); i++) {
            if (itemId.equals(dataList.get(i).picture_id + "")) {
                try {
                    dataList.remove(i);
                    // Lowering loadedCount keeps the next page offset in step with one fewer
                    // collected item before it.
                    loadedCount--;
                    // The adapter position is the list index plus one because the header sits at
                    // position 0.
                    notifyItemRemoved(i + 1); //包括headerView
                    EventBus.getDefault().post(new CollectChangedEvent());
                    // Removing the last item turns the footer into the no-data tip.
                    if (dataList.size() == 0) {
                        String noMore = UiUtils.getString2(R.string.reloadTip_nodata);
                        showNoMore(noMore);
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Takes comma-separated ids, e.g. "3,7", and removes each listed id once, then refreshes the
     * whole grid with a single notifyDataSetChanged.
     */
    public void removeCollectedItems(String itemIds) {
        if (TextUtils.isEmpty(itemIds)) {
            return;
        }
        String[] itemIdsList = itemIds.split(",");
        if (dataList == null) {
            return;
        }
        for (int i = 0; i < dataList.size(); i++) {
            for (int k = 0; k < itemIdsList.length; k++) {
                // Ids already used are blanked to "" and skipped, so a repeated picture_id in the
                // list is removed only as many times as its id is listed.
                if (itemIdsList[k].equals("")) {
                    continue;
                }
                if (itemIdsList[k].equals(dataList.get(i).picture_id + "")) {
                    try {
                        dataList.remove(i);
                        loadedCount--;
                        // After a removal the next item shifts into index i, so stepping back
                        // makes the outer loop test that index again.
                        i--; //返回上一个元素，看是否需要删除
                        itemIdsList[k] = "";
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Drops entries whose picture_id is 0, in place, and returns the same list; a null list comes
     * back null.
     */
    private List<EldevelImageListBean.DataEntity> removeInvalidItems(List<EldevelImageListBean.DataEntity> list) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).picture_id == 0) {
                    list.remove(i);
                    // For ids [5,0,0,8], index 1 is removed, i goes back to 0 and then forward to
                    // 1 again, which removes the second 0, leaving [5,8].
                    i--; //若删除i，则返回上一个元素并判断
                }
            }
        }
        return list;
    }

    @Override
    public void onRetry() {
        // The footer is switched to its loading state before the first page is fetched again, and
        // that fetch replaces dataList once it succeeds.
        showLoading();
        loadFirstPage();
    }
}
