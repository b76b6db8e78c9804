/*
 * Shows a member's artwork images in a two-column staggered grid, loaded page by page from the
 * member's image_list endpoint. The constructor adds a full-width blank header and a loading
 * footer, then requests the first page of 8 items. A successful first page replaces dataList and
 * sets loadedOffset, which is what allows requestLoadMore to run. Binding the last data row calls
 * requestLoadMore, which appends pages of 6 while the inherited loadEnabled flag blocks
 * overlapping requests. Tapping a row opens an image popup built from every loaded row.
 */
package com.eldevel.yuntooapk.activity.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.AccountHomeActivity_reverse;
import com.eldevel.yuntooapk.base.Continuable;
import com.eldevel.yuntooapk.base.CodeProvider;
import com.eldevel.yuntooapk.bean.ArtsImageListBean;
import com.eldevel.yuntooapk.bean.parser.ArtsImageListBeanParser;
import com.eldevel.yuntooapk.bean.parser.ImagePopwInfoBean;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.utils.request.ApiParams;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.StringCodec;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.image.ImageLoader;
import com.eldevel.yuntooapk.view.ImagePopView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArtsImageListAdapter extends BaseRecyclerViewAdapter{
    /**
     * Holds data rows only; the base adapter places the header before them, which is why adapter
     * positions here are shifted by one.
     */
    private List<ArtsImageListBean.DataEntity> dataList;
    private String memberId;
    /**
     * Offset of the next page to request. It stays 0 until the first page succeeds with data, and
     * requestLoadMore returns early while it is below initialPageSize.
     */
    private int loadedOffset = 0;
    private int pageSize = 6;// 单页加载数量
    private int initialPageSize = 8;// 首页加载数量
    private Continuable pageListener;
    private CodeProvider valueSource;
    /**
     * Reused across taps, and cleared and rebuilt from dataList on each one.
     */
    private List<ImagePopwInfoBean> imagePopwInfos;

    private String buildListUrl(String memberId) {
        return AppConfig.BASE_URL + "api/member/" + memberId + "/image_list/";
    }

    /**
     * 构造方法
     */
    public ArtsImageListAdapter(String memberId, Continuable listener, CodeProvider valueSource) {
        this.memberId = memberId;
        this.pageListener = listener;
        this.valueSource = valueSource;
        dataList = new ArrayList<ArtsImageListBean.DataEntity>();
        // Both header and footer get full-span params so each covers both staggered columns
        // instead of sitting in one.
        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(
                StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT, StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
        layoutParams.setFullSpan(true);
        View view = UiUtils.inflateView(R.layout.nullview);
        view.setLayoutParams(layoutParams);
        // The header is a blank placeholder whose height setHeaderHeight sets later.
        setHeadView(view);
        //设置脚部布局，让正在加载占满整行
        //此处是2列，所以我们设置它占满整个控件
        StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(
                StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT, StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
        params.setFullSpan(true);
        View footView = UiUtils.inflateView(R.layout.item_foot_loadingview);
        footView.setLayoutParams(params);
        setFootView(footView);
        // The request starts inside the constructor, so memberId and pageListener are assigned
        // before it. An empty memberId sends no request at all.
        loadFirstPage();
    }

    private int headerHeight = 0;

    /**
     * The height only grows: values not above the stored headerHeight are ignored. If recyclerView
     * is still null, the scroll throws and is caught after the header has already been resized.
     */
    public void setHeaderHeight(int scrollHeight) {
        if (headerHeight < scrollHeight) {
            headerHeight = scrollHeight;
            if (headView != null) {
                try {
                    ViewGroup.LayoutParams layoutParams = headView.getLayoutParams();
                    layoutParams.height = scrollHeight;
                    headView.setLayoutParams(layoutParams);
                    recyclerView.scrollToPosition(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private StaggeredGridLayoutManager layoutManager;

    /**
     * On the first call this builds the view: a two-column vertical staggered grid, this adapter,
     * and registration through setRecyclerView. Later calls return the stored instance from the
     * base class.
     */
    @Override
    public RecyclerView getRecyclerView() {
        // 如果是自己创建的实例，直接获取本实例中的Recyclerview
        if (recyclerView == null) {
            //从item_recyclerview文件中引入的recyclerview布局
            recyclerView = (RecyclerView) UiUtils.inflateView(R.layout.item_recyclerview);
            recyclerView.setPadding(UiUtils.getDimensionOffset(R.dimen.base5dp), 0, UiUtils.getDimensionOffset(R.dimen.base5dp), 0);
            // 创建布局管理器
            if (layoutManager == null) {
                layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            }
            // 1.设置布局管理器
            recyclerView.setLayoutManager(layoutManager);
            // 2.局部刷新recyclerview分隔线
            recyclerView.invalidateItemDecorations();
            // 3.设置适配器
            recyclerView.setAdapter(this);
            // 设置RecyclerView项目
            setRecyclerView(recyclerView);
        }
        return super.getRecyclerView();
    }

    @Override
    protected void onHeaderBound() {
    }
    @Override
    protected void onFooterBound() {
    }

    /**
     * 加载第一页数据
     */
    private void loadFirstPage() {
        // Always asks for offset 0 with initialPageSize items and replaces dataList rather than
        // appending, which is how onRetry reloads.
        if(TextUtils.isEmpty(memberId)){
            return;
        }
        if(footView!=null){
            footView.setVisibility(View.VISIBLE);
        }

        // 1.获取接口中数据
        Http.getWithBody (// 1,请求地址
                buildListUrl(memberId),
                AccountHomeActivity_reverse.class,
                ApiParams.pageParams("0", "" + initialPageSize),
                new ArtsImageListBeanParser(),
                new Http.ResponseCallback() {

                    // pageListener gets "success" as "true" or "false" for a valid response, and
                    // null when success is not 1 or handling throws. onError never calls it.
                    @Override
                    public void onSuccess(Object data) {
                        try {
                            ArtsImageListBean bean = (ArtsImageListBean) data;
                            if(1==bean.success){// 数据有效
                                // The list is replaced even when bean.data is null. getDataCount
                                // then reports 0, the footer is hidden and the listener gets
                                // "success" = "false".
                                dataList = bean.data;
                                if(dataList!=null){
                                    notifyDataSetChanged();//动态刷新数据
                                    if(null !=pageListener){
                                        Map<String, String> map = new HashMap<String, String>();
                                        if(dataList.size()>0){
                                            map.put("success", "true");
                                        }else{
                                            map.put("success", "false");
                                        }
                                        pageListener.continueRunnable(map);
                                    }
                                    // Marks the first page as loaded, so the next requestLoadMore
                                    // asks for offset 8 even if fewer than 8 rows came back.
                                    loadedOffset = initialPageSize;
                                }else{
                                    notifyDataSetChanged();
                                    if(footView!=null){
                                        footView.setVisibility(View.GONE);
                                    }
                                    if(null !=pageListener){
                                        Map<String, String> map = new HashMap<String, String>();
                                        map.put("success", "false");
                                        pageListener.continueRunnable(map);
                                    }
                                }
                            }else{// 数据无效
                                if(footView!=null){
                                    footView.setVisibility(View.GONE);
                                }
                                if(null !=pageListener){
                                    pageListener.continueRunnable(null);
                                }
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                            if(footView!=null){
                                footView.setVisibility(View.GONE);
                            }
                            if(null !=pageListener){
                                pageListener.continueRunnable(null);
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {
                        Logger.error(error);
                        if(footView!=null){
                            footView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void saveJson(String json) {
                    }

                });

    }

    @Override
    public int getDataCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    protected ViewHolder createViewHolder(View holderView) {
        return new ArtImageViewHolder(holderView);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        //从R.layout.item_art_image文件中引入的布局
        return UiUtils.inflateView(R.layout.item_art_image);
    }

    @Override
    protected int getItemType(int position) {
        // Every data row reports the same type, so all rows share one layout and holder class.
        return 99;// 默认均为第一类型项目
    }

    @Override
    protected boolean bindDataItem(final ViewHolder holder, final int position, int type) {
        ArtImageViewHolder artDeriveViewHolder = (ArtImageViewHolder) holder;
        final ArtsImageListBean.DataEntity entity = dataList.get(position);
        if(entity!=null){
            try {
                // The Chinese title is used first and the English one is the fallback; with
                // neither, the name view is hidden.
                String name = entity.artwork_name_ch;
                if(TextUtils.isEmpty(name)){
                    name = entity.artwork_name_en;
                }
                try {
                    if(TextUtils.isEmpty(name)){
                        artDeriveViewHolder.nameView.setVisibility(View.GONE);
                    }else{
                        artDeriveViewHolder.nameView.setVisibility(View.VISIBLE);
                    }
                    artDeriveViewHolder.nameView.setMaxLines(6);
                    artDeriveViewHolder.nameView.setText(StringCodec.urlDecode(name));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 1.设置图片数据
                if(recyclerView!=null){
                    // Each column gets half the list width less base15dp. Before layout getWidth()
                    // is 0, which sends the row to the square branch with a zero size.
                    int width = recyclerView.getWidth() / 2-UiUtils.getDimensionOffset(R.dimen.base15dp);// 设置自适应宽度
                    if(width != 0 && entity.image_height != 0 && entity.image_width != 0){
                        //宽高都不为0的情况下去设置控件宽高
                        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(width,ViewGroup.LayoutParams.WRAP_CONTENT);
                        artDeriveViewHolder.imageView.setLayoutParams(imageParams);
                        // The ratio is width over height, so the view's height follows the fixed
                        // width. For example, an 800 by 600 image in a 300-pixel column gives a
                        // ratio of 1.33 and a height of 225.
                        float scale = (float) (entity.image_width*1.0/entity.image_height);
                        artDeriveViewHolder.imageView.setAspectRatio(scale);
                    }else{
                        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(width, width);
                        artDeriveViewHolder.imageView.setLayoutParams(imageParams);
                    }
                }
                AppUtils.setPlaceholderColor(entity.image_ave,artDeriveViewHolder.imageView);
                ImageLoader.loadImage(entity.image_url, artDeriveViewHolder.imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            artDeriveViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(null == imagePopwInfos){
                        imagePopwInfos  = new ArrayList<ImagePopwInfoBean>();
                    }
                    // The popup always receives every loaded row, not only the tapped one. Tapping
                    // the fourth of 14 loaded rows opens a 14-item gallery at index 3.
                    imagePopwInfos.clear();
                    for (int i=0;i<dataList.size();i++){
                        ArtsImageListBean.DataEntity bean = dataList.get(i);
                        String artistName = "";
                        // The artist line is the decoded Chinese name, plus a space and the
                        // decoded English name when both exist; otherwise whichever exists, or an
                        // empty string.
                        if (!TextUtils.isEmpty(bean.artist_name_ch)){
                            artistName = StringCodec.urlDecode(bean.artist_name_ch);
                            if (!TextUtils.isEmpty(bean.artist_name_en)){
                                artistName  = artistName+" "+StringCodec.urlDecode(bean.artist_name_en);
                            }
                        } else if (!TextUtils.isEmpty(bean.artist_name_en)){
                            artistName  = StringCodec.urlDecode(bean.artist_name_en);
                        }


                        String artistInfo = "";
                        String name = bean.artwork_name_ch;
                        if(TextUtils.isEmpty(name)){
                            name = bean.artwork_name_en;
                        }
                        artistInfo = StringCodec.urlDecode(name);
                        // The caption is the title, then ", " and the date when both exist; the
                        // date alone when there is no title; otherwise empty.
                        if (!TextUtils.isEmpty(artistInfo)){
                            if(!TextUtils.isEmpty(bean.artwork_date)){
                                artistInfo = artistInfo+", "+bean.artwork_date;
                            }
                        } else if(!TextUtils.isEmpty(bean.artwork_date)){
                            artistInfo = bean.artwork_date;
                        } else {
                            artistInfo = "";
                        }
                        try {
                            int artimagewidth = bean.image_width;
                            int artimageheight = bean.image_height;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        ImagePopwInfoBean imagePopwInfoBean = new ImagePopwInfoBean(bean.image_url,artistName,artistInfo);
                        imagePopwInfos.add(imagePopwInfoBean);
                    }
                    if(imagePopwInfos!=null&&imagePopwInfos.size()!=0){
                        // Subtracting one undoes the header's offset, so the start index matches
                        // the row's index in dataList.
                        ImagePopView.showImagePopw(imagePopwInfos,holder.getAdapterPosition()-1, new Continuable() {
                            @Override
                            public void continueRunnable(Map<String, String> state) {
                                try {
                                    // A null state, or a missing or non-numeric "index", throws
                                    // and is caught, and getValue is then skipped.
                                    int position = Integer.parseInt(state.get("index"));
                                    if(null!=valueSource){
                                        valueSource.getValue();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            });
            // 2.判断是否该向外部请求更多数据 -- 结合请求
            if (position == getDataCount() - 1) {
                requestLoadMore();
            }
        }
        return false;
    }

    @Override
    public void requestLoadMore() {
        // Below initialPageSize means the first page has not succeeded yet.
        if(loadedOffset<initialPageSize){
            return;
        }
        if(TextUtils.isEmpty(memberId)){
            return;
        }
        if(dataList==null){
            setFootAutoHide(true);
            return;
        }
        // 1.避免在同一分页中重复请求数据
        if (loadEnabled) {
            return;
        } else {
            loadEnabled = true;
        }
        //关闭自动隐藏
        footAutoHide = false;

        if(footView!=null){
            footView.setVisibility(View.VISIBLE);
        }
        // 2.通常情况下，使用Http请求数据。
        Http.getWithBody (// 1,请求地址
                buildListUrl(memberId),
                AccountHomeActivity_reverse.class,
                ApiParams.pageParams(""+loadedOffset,""+pageSize),
                new ArtsImageListBeanParser(),
                new Http.ResponseCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        try {
                            ArtsImageListBean bean = (ArtsImageListBean) data;
                            if(1==bean.success&&bean.data!=null){// 数据有效
                                //修改请求页码
                                loadedOffset = loadedOffset + pageSize;
                                // The plus one skips the header at position 0. With 8 rows loaded
                                // they sit at positions 1 to 8, so new rows are inserted from 9.
                                int oldSize = dataList.size()+1;
                                int insertCount = bean.data.size();
                                dataList.addAll(bean.data);
                                //动态刷新数据
                                notifyItemRangeInserted(oldSize, insertCount);
                            }else{// 数据无效
                                // An invalid response turns footer auto-hide back on; the footer
                                // itself is hidden only when a RecyclerView exists.
                                setFootAutoHide(true);
                                //隐藏正在加载
                                if(footView!=null&&recyclerView!=null){
                                    footView.setVisibility(View.GONE);
                                }
                            }
                        }catch(Exception e){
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

    private int columnWidth;

    /**
     * Treats each row of two items as a square of half the list width, ignoring header and footer.
     * For example, 5 items in a 720-pixel view give 360 times 3, which is 1080.
     */
    public int estimateListHeight() {
        // 1.如果没有RecyclerView，返回0无须滚动
        if (recyclerView == null) {
            return 0;
        }
        int dataCount = getDataCount();
        // 2.按两列、每行半个控件宽度估算全部数据的高度
        try {
            // If this throws, columnWidth keeps the value from the previous call.
            columnWidth = recyclerView.getWidth()/2;
        }catch(Exception e){
            e.printStackTrace();
        }
        int itemHeight = (int) (columnWidth * Math.ceil(dataCount / 2D));
        return itemHeight;
    }

    @Override
    public void onRetry() {
        // The reload replaces dataList; loadedOffset is reset to 8 only if the new first page
        // succeeds.
        showLoading();
        loadFirstPage();
    }

    private class ArtImageViewHolder extends ViewHolder {
        private SimpleDraweeView imageView;
        private TextView nameView;

        public ArtImageViewHolder(View holderView) {
            super(holderView);
            //myTag元素就代表了这个位置元素的相关信息
            int myTag = (Integer) (holderView).getTag();
            imageView = (SimpleDraweeView) holderView.findViewById(R.id.searchItemImage);
            nameView = (TextView) holderView.findViewById(R.id.searchItemName);
        }
    }
}
