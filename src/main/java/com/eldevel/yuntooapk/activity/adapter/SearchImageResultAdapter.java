/*
 * Shows image search results for a keyword in a two-column staggered grid, loading them page by
 * page from the image search endpoint. setKeyword clears the list and calls loadFirstPage, which
 * replaces dataList and sets offset. requestLoadMore then appends further pages, and the shared
 * loadEnabled flag stops requests from overlapping. Each cell sizes itself from the image's stored
 * width and height and chooses between a normal and a subsampling image view. A tapped cell opens
 * a detail screen over the whole current result list.
 */
package com.eldevel.yuntooapk.activity.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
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
import com.eldevel.yuntooapk.activity.SearchActivity;
import com.eldevel.yuntooapk.base.BaseApplication;
import com.eldevel.yuntooapk.base.Continuable;
import com.eldevel.yuntooapk.base.TextSubmitListener;
import com.eldevel.yuntooapk.bean.SearchImageListBean;
import com.eldevel.yuntooapk.bean.EldevelImageListBean;
import com.eldevel.yuntooapk.bean.parser.SearchImageBeanParser;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.StringCodec;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.image.ImageLoader;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.utils.request.ApiParams;
import com.eldevel.yuntooapk.view.TagsView_AddText;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 图片列表适配器
 */
public class SearchImageResultAdapter extends BaseRecyclerViewAdapter {

    private Continuable host;
    private String keyword;

    /**
     * Where the next load-more request starts. It is set to the first page's item count, then
     * grows by pageSize after each appended page, e.g. 10, then 20, then 30.
     */
    private int offset = 0;//读取偏移量
    private int pageSize = 10;//每页大小
    /**
     * requestLoadMore compares offset with this value, so a first page shorter than 10 items means
     * no further pages are ever requested.
     */
    private int firstPageSize = 10;//第一页页大小
    /**
     * The first-page response replaces this list, which can make it null; later pages append to
     * it. It is indexed by data position, which does not count the head view.
     */
    private List<SearchImageListBean.DataEntity> dataList;

    /**
     * The keyword is URL-encoded because it becomes a path segment; the paging values go
     * separately through ApiParams.pageParams.
     */
    private String buildUrl(String keyword) {
        return AppConfig.BASE_URL + "api/search/image/" + StringCodec.urlEncode(keyword) + "/";
    }

    private StaggeredGridLayoutManager layoutManager;

    public SearchImageResultAdapter(Continuable host) {
        this.host = host;
        dataList = new ArrayList<>();

        // Full-span params make the head view stretch across both grid columns instead of sitting
        // in one of them.
        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT, StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
        layoutParams.setFullSpan(true);

        View headView = UiUtils.inflateView(R.layout.item_head_50dp);
        headView.setLayoutParams(layoutParams);
        setHeadView(headView);

        // The foot loading view also gets full-span params, so it sits under the whole grid rather
        // than in a single column.
        StaggeredGridLayoutManager.LayoutParams footLayoutParams = new StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT, StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
        footLayoutParams.setFullSpan(true);

        View footLayout = UiUtils.inflateView(R.layout.item_foot_loadingview);
        footLayout.setLayoutParams(footLayoutParams);
        setFootView(footLayout);
    }

    /**
     * 设置关键字
     */
    public void setKeyword(String keyword) {
        // A null or empty keyword is ignored, and the current keyword and results stay as they
        // are.
        if (!TextUtils.isEmpty(keyword)) {
            this.keyword = keyword;
            if (dataList != null) {
                // Old results are cleared and the view refreshed before the request, so stale
                // images do not show while the new search is pending.
                dataList.clear();
                notifyDataSetChanged();
            }
            loadFirstPage();
        }
    }

    @Override
    public RecyclerView getRecyclerView() {
        // The list view is built only once, and later calls return the cached view. The two-column
        // vertical grid set up here is what bindDataItem relies on when it halves the list width.
        if (recyclerView == null) {
            recyclerView = (RecyclerView) UiUtils.inflateView(R.layout.item_recyclerview);
            recyclerView.setPadding(UiUtils.getDimensionOffset(R.dimen.base5dp), 0, UiUtils.getDimensionOffset(R.dimen.base5dp), 0);
            if (layoutManager == null) {
                layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            }
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.invalidateItemDecorations();
            recyclerView.setAdapter(this);
            setRecyclerView(recyclerView);
        }
        return super.getRecyclerView();
    }


    /**
     * 加载第一页数据
     */
    private void loadFirstPage() {
        // Does nothing until a keyword is set. It always requests from offset 0 with
        // firstPageSize, whatever the current offset is.
        if (!TextUtils.isEmpty(keyword)) {
            if (footView != null) {
                footView.setVisibility(View.VISIBLE);
            }
            Http.getWithBody(buildUrl(keyword), SearchActivity.class, ApiParams.pageParams("0", firstPageSize + ""), new SearchImageBeanParser(), new Http.ResponseCallback() {
                @Override
                public void onSuccess(Object data) {
                    try {
                        SearchImageListBean result = (SearchImageListBean) data;
                        if (1 == result.success) {
                            // The response list replaces dataList. If the server sends null,
                            // dataList becomes null; getDataCount and requestLoadMore both handle
                            // that case.
                            dataList = result.data;
                            if (dataList != null) {
                                // offset moves to the number of items returned, so the next
                                // load-more starts right after them.
                                offset = dataList.size();
                                // A successful but empty result shows the no-data text in the foot
                                // view.
                                if (offset == 0) {
                                    showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
                                }
                                notifyDataSetChanged();
                            }
                        } else {
                            // A non-success flag shows the same no-data text, as does a cast or
                            // parse failure caught below.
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
                public void onError(String s) {
                    Logger.error(s);
                    if (footView != null) {
                        // Network errors show the reloadTip text rather than reloadTip_nodata;
                        // onRetry can then repeat the first-page request.
                        showNoMore(UiUtils.getString2(R.string.reloadTip));
                    }
                }

                @Override
                public void saveJson(String json) {
                }
            });
        }
    }


    @Override
    protected ViewHolder createViewHolder(View itemView) {
        return new SearchImageViewHolder(itemView);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        return UiUtils.inflateView(R.layout.item_eldevel_image);
    }

    @Override
    protected int getItemType(int position) {
        // Every data item reports the same view type, so all cells share one layout and one holder
        // class.
        return 99;
    }

    @Override
    protected boolean bindDataItem(ViewHolder holder, final int position, int itemType) {
        SearchImageViewHolder viewHolder = (SearchImageViewHolder) holder;
        // position is the index into dataList, not the adapter position that includes the head
        // view.
        final SearchImageListBean.DataEntity dataEntity = dataList.get(position);
        if (dataEntity != null) {
            try {
                // Tags are hidden only when both the intro and the tag list are empty. Both are
                // URL-decoded before display.
                if (TextUtils.isEmpty(dataEntity.picture_intro) && TextUtils.isEmpty(dataEntity.pro_tag_list)) {
                    viewHolder.tagsView.setVisibility(View.GONE);
                } else {
                    viewHolder.tagsView.setVisibility(View.VISIBLE);
                }
                viewHolder.tagsView.setFlowTags(StringCodec.urlDecode(dataEntity.pro_tag_list), StringCodec.urlDecode(dataEntity.picture_intro), 1, new TextSubmitListener() {
                    @Override
                    public void onTextSubmit(String text) {
                        // A tapped tag starts a new search only when SearchActivity is the top
                        // activity; otherwise the tap does nothing.
                        if(UiUtils.getTopActivity() instanceof SearchActivity){
                            try {
                                ((SearchActivity)UiUtils.getTopActivity()).search(text);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            //item宽高
            try {
                // If the list view has not been created yet, both sizes stay 0 and the cell keeps
                // its current layout params.
                int widthResize = 0;
                int heightResize = 0;
                if(recyclerView != null){
                    // Cell width is half the list width minus one base5dp dimension, to fit the
                    // two columns and the side padding of the list.
                    widthResize = recyclerView.getWidth()/2 - UiUtils.getDimensionOffset(R.dimen.base5dp);
                    // heightResize holds the source image height here. A missing or non-numeric
                    // value becomes 0 through parseIntOrZero.
                    heightResize = Integer.parseInt(parseIntOrZero(dataEntity.image_height)+"");
                    int widthOriginal = Integer.parseInt(parseIntOrZero(dataEntity.image_width)+"");
                    if (0 != widthResize && 0 != heightResize && 0 != widthOriginal) {
                        // Scales the source height to the cell width, giving width times height
                        // divided by the original width. For example, a 500 px cell holding a
                        // 1000x1500 image gives 500 / (1000/1500) = 750 px.
                        int viewHeight = (int) (widthResize / (float) (widthOriginal * 1.0 / heightResize));
                        // The base122dp dimension is a minimum height. It is also used for images
                        // that would come out shorter and for images whose size is zero or
                        // unknown.
                        if (viewHeight <= UiUtils.getDimensionOffset(R.dimen.base122dp)) {
                            viewHolder.imageContainer.setLayoutParams(new RelativeLayout.LayoutParams(widthResize, UiUtils.getDimensionOffset(R.dimen.base122dp)));
                        } else {
                            viewHolder.imageContainer.setLayoutParams(new RelativeLayout.LayoutParams(widthResize, viewHeight));
                        }
                    } else {
                        viewHolder.imageContainer.setLayoutParams(new RelativeLayout.LayoutParams(widthResize, UiUtils.getDimensionOffset(R.dimen.base122dp)));
                    }
                }

                // UiUtils.isLargeImage decides from the parsed width, height and picture id.
                // Because holders are reused, each branch shows one image view and hides the
                // other.
                if(UiUtils.isLargeImage(Integer.parseInt(parseIntOrZero(dataEntity.image_width)+""), Integer.parseInt(parseIntOrZero(dataEntity.image_height)+""), "" + dataEntity.picture_id)){
                    viewHolder.imageView.setVisibility(View.GONE);
                    viewHolder.subsamplingImageView.setVisibility(View.VISIBLE);
                    viewHolder.subsamplingImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                    try {
                        com.eldevel.yuntooapk.utils.http.core.ImageLoader.displayLargeImage(dataEntity.image_url, viewHolder.subsamplingImageView, dataEntity.image_ave);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    viewHolder.imageView.setVisibility(View.VISIBLE);
                    viewHolder.subsamplingImageView.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(dataEntity.image_ave)) {
                        // A placeholder colour is taken from image_ave before loading, and only
                        // when that value is present.
                        AppUtils.setPlaceholderColor(dataEntity.image_ave, viewHolder.imageView);
                    }
                    ImageLoader.loadImage(dataEntity.image_url, viewHolder.imageView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The listener captures position, so the tapped index is fixed for this binding and is
            // passed on as imageIndex.
            viewHolder.clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Every loaded result is copied, not just the tapped one, into the detail
                    // screen's entity type. Ids and sizes are parsed to int, with 0 for bad
                    // values.
                    List<EldevelImageListBean.DataEntity> newList = new ArrayList<EldevelImageListBean.DataEntity>();
                    for(int i=0; i<dataList.size(); i++){
                        EldevelImageListBean.DataEntity data = new EldevelImageListBean.DataEntity();
                        SearchImageListBean.DataEntity dataEntity = dataList.get(i);
                        data.image_url = dataEntity.image_url;
                        data.picture_id = Integer.parseInt(parseIntOrZero(dataEntity.picture_id)+"");
                        data.pro_tag_list = dataEntity.pro_tag_list;
                        data.db_ref_info = dataEntity.db_ref_info;
                        data.picture_intro = dataEntity.picture_intro;
                        data.image_ave = dataEntity.image_ave;
                        data.image_width = Integer.parseInt(parseIntOrZero(dataEntity.image_width)+"");
                        data.image_height = Integer.parseInt(parseIntOrZero(dataEntity.image_height)+"");
                        newList.add(data);
                    }
                    // The copied list is passed through a static field on BaseApplication; only
                    // the index goes in the intent.
                    BaseApplication.imageList = newList;
                    intent.putExtra("imageIndex",position);
                    UiUtils.startActivity(ImageDetailActivity_revise.class, intent);
                }
            });
        }
        return false;
    }

    @Override
    public int getDataCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public void requestLoadMore() {
        //数据量小于一页，不需要加载更多
        if (offset < firstPageSize || TextUtils.isEmpty(keyword)) {
            return;
        }
        //当前列表为空，不再加载更多
        if (dataList == null) {
            setFootAutoHide(true);
            return;
        }
        //已经在加载更多或者不让加载
        if (loadEnabled) {
            return;
        }

        loadEnabled = true;
        // footAutoHide is reset so the loading foot stays visible while this request runs.
        footAutoHide = false;
        if (footView != null) {
            footView.setVisibility(View.VISIBLE);
        }
        Http.getWithBody(buildUrl(keyword), SearchActivity.class, ApiParams.pageParams(offset + "", pageSize + ""), new SearchImageBeanParser(), new Http.ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                try {
                    SearchImageListBean bean = (SearchImageListBean) data;
                    if (1 == bean.success && bean.data != null && bean.data.size() > 0) {
                        // offset grows by pageSize, not by the number of items received.
                        offset += pageSize;
                        // The added 1 skips the head view at the first adapter position. For
                        // example, with 10 items loaded, the new items are inserted starting at
                        // position 11.
                        int oldSize = 1 + dataList.size();
                        dataList.addAll(bean.data);
                        notifyItemRangeInserted(oldSize, bean.data.size());

                    } else {
                        // An empty or unsuccessful page sets auto-hide and hides the foot, which
                        // ends paging.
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
            public void onError(String s) {
                loadEnabled = false;
                Logger.error(s);
                setFootAutoHide(true);
            }

            @Override
            public void saveJson(String json) {
                loadEnabled = false;
            }
        });
    }

    private class SearchImageViewHolder extends ViewHolder {

        private SimpleDraweeView imageView;
        private SubsamplingScaleImageView subsamplingImageView;
        private TagsView_AddText tagsView;
        private FrameLayout imageContainer;
        private View clickView;

        public SearchImageViewHolder(View itemView) {
            super(itemView);
            // The item view's tag must hold an Integer; if the tag is missing, this cast throws
            // while unboxing.
            int position = (int) itemView.getTag();
            tagsView = (TagsView_AddText) itemView.findViewById(R.id.searchItemName);
            imageContainer = (FrameLayout) itemView.findViewById(R.id.itemImageLayout);
            clickView = itemView.findViewById(R.id.clickView);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.searchItemImage);
            subsamplingImageView = (SubsamplingScaleImageView)itemView.findViewById(R.id.searchItemImage_s);
        }
    }

    /**
     * Returns "0" for null, empty or non-integer text, and otherwise the number written back as a
     * string. For example, "0042" gives "42" and "42px" gives "0". Callers parse the result again
     * to get an int.
     */
    private String parseIntOrZero(String text){
        String result;
        if(TextUtils.isEmpty(text)){
            result = "0";
        }else{
            try{
                result = Integer.parseInt(text)+"";
            } catch(Exception e){
                result = "0";
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public void onRetry() {
        // Shows the loading state, then repeats the first-page request with the current keyword.
        showLoading();
        loadFirstPage();
    }
}
