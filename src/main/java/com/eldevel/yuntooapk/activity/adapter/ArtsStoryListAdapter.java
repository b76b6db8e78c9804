/*
 * Shows a member's stories in a two-column grid, with header and footer rows spanning both
 * columns, loaded in pages from the member's story endpoint. Paging follows the same path as the
 * image list: the constructor requests 8 items, success sets loadedOffset, and binding the last
 * row requests 6 more while loadEnabled blocks overlap. Tapping a story starts the detail activity
 * with the ids of every loaded story. scrollToItem and estimateListHeight let an outer screen
 * position and size the list.
 */
package com.eldevel.yuntooapk.activity.adapter;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.AccountHomeActivity_reverse;
import com.eldevel.yuntooapk.activity.DetailActivity_revise;
import com.eldevel.yuntooapk.base.Continuable;
import com.eldevel.yuntooapk.bean.ArtsStoryListBean;
import com.eldevel.yuntooapk.bean.parser.ArtsStoryListBeanParser;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.utils.request.ApiParams;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.StringCodec;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.image.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArtsStoryListAdapter extends BaseRecyclerViewAdapter{
    /**
     * Data rows only; the header before them shifts every adapter position by one.
     */
    private List<ArtsStoryListBean.DataEntity> dataList;
    private String memberId;
    private int loadedOffset = 0;
    private int pageSize = 6;// 单页加载数量
    private int initialPageSize = 8;// 首页加载数量
    private Continuable pageListener;

    private String buildListUrl(String memberId) {
        return AppConfig.BASE_URL + "api/member/" + memberId + "/story/";
    }

    /**
     * 构造方法
     */
    public ArtsStoryListAdapter(String memberId, Continuable listener) {
        this.memberId = memberId;
        this.pageListener = listener;
        dataList = new ArrayList<ArtsStoryListBean.DataEntity>();

        // These views get no full-span params. Spanning comes from the SpanSizeLookup set in
        // getRecyclerView.
        setHeadView(UiUtils.inflateView(R.layout.nullview));
        setFootView(UiUtils.inflateView(R.layout.item_foot_loadingview));

        // The first request is sent from the constructor, so both fields are set before it; an
        // empty memberId sends nothing.
        loadFirstPage();
    }

    private GridLayoutManager layoutManager;

    @Override
    public RecyclerView getRecyclerView() {
        // 如果是自己创建的实例，直接获取本实例中的Recyclerview
        if (recyclerView == null) {
            recyclerView = (RecyclerView) UiUtils.inflateView(R.layout.item_recyclerview);
            recyclerView.setPadding(UiUtils.getDimensionOffset(R.dimen.base5dp), 0, UiUtils.getDimensionOffset(R.dimen.base5dp), 0);
            // 创建布局管理器
            if (layoutManager == null) {
                layoutManager = new GridLayoutManager(UiUtils.getContext(), 2, GridLayoutManager.VERTICAL, false);
                // The first and last adapter positions take both columns and all others take one.
                // If getItemCount is 10, positions 0 and 9 are full width and 1 to 8 are single
                // cells.
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() { // 判断是否是头布局和脚布局并且相应
                    @Override
                    public int getSpanSize(int position) {
                        return (position == 0 || position == getItemCount() - 1) ? 2 : 1;
                    }
                });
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

    /**
     * Unlike the image list, this applies every value, smaller ones included, and does not scroll.
     */
    public void setHeaderHeight(int scrollHeight){
        if (headView != null) {
            try {
                ViewGroup.LayoutParams layoutParams = headView.getLayoutParams();
                layoutParams.height = scrollHeight;
                headView.setLayoutParams(layoutParams);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * 加载第一页数据
     */
    private void loadFirstPage() {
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
                new ArtsStoryListBeanParser(),
                new Http.ResponseCallback() {

                    @Override
                    public void onSuccess(Object data) {
                        try {
                            ArtsStoryListBean bean = (ArtsStoryListBean) data;
                            // A valid response replaces dataList. The listener gets a map for
                            // valid responses, null for invalid or failed handling, and nothing
                            // from onError.
                            if(1==bean.success){// 数据有效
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
                                    // Reaching initialPageSize is what allows requestLoadMore to
                                    // run.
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
        return new ArtStoryViewHolder(holderView);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        //从R.layout.item_art_image文件中引入的布局
        return UiUtils.inflateView(R.layout.item_art_image);
    }

    @Override
    protected int getItemType(int position) {
        // Every story row shares this single view type.
        return 99;// 默认均为第一类型项目
    }

    @Override
    protected boolean bindDataItem(ViewHolder holder, final int position, int type) {
        ArtStoryViewHolder artDeriveViewHolder = (ArtStoryViewHolder) holder;
        final ArtsStoryListBean.DataEntity entity = dataList.get(position);
        if(entity!=null){
            try {
                // Equal minimum and maximum heights give every title area the same base63dp height
                // whatever the text length, with at most two lines.
                artDeriveViewHolder.nameView.setMaxLines(2);
                artDeriveViewHolder.nameView.setMaxHeight(UiUtils.getDimensionOffset(R.dimen.base63dp));
                artDeriveViewHolder.nameView.setMinHeight(UiUtils.getDimensionOffset(R.dimen.base63dp));
                artDeriveViewHolder.nameView.setText(StringCodec.urlDecode(entity.story_title));
                // 1.设置图片数据
                if(recyclerView!=null){
                    // The cover is a square of half the list width less base15dp, or zero-sized
                    // before layout.
                    int width = recyclerView.getWidth() / 2-UiUtils.getDimensionOffset(R.dimen.base15dp);// 设置自适应宽度
                    RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(width, width);
                    artDeriveViewHolder.imageView.setLayoutParams(imageParams);
                }
                ImageLoader.loadImage(entity.story_cover_url, artDeriveViewHolder.imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            artDeriveViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent_story = new Intent();
                    // storyId goes as a string, while isStoryList and limit go as boolean and int
                    // extras, so the receiver must read each with the matching type.
                    intent_story.putExtra("storyId",""+entity.story_id);
                    intent_story.putExtra("storyTitle", entity.story_title);
                    intent_story.putExtra("userNickname", entity.user_nickname);
                    intent_story.putExtra("isStoryList",false);
                    // Joins every loaded story id, each followed by a comma: ids 12, 15 and 20
                    // give "12,15,20,".
                    StringBuilder storyIdList = new StringBuilder();
                    for (int i=0;i< dataList.size();i++){
                        storyIdList.append(dataList.get(i).story_id+",");
                    }
                    intent_story.putExtra("storyIdList",storyIdList.toString());
                    intent_story.putExtra("limit",pageSize);
                    intent_story.putExtra("style","1");
                    UiUtils.startActivity(DetailActivity_revise.class, intent_story);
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
        // A first page that has not succeeded leaves the offset below 8, so nothing beyond it is
        // requested.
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
                new ArtsStoryListBeanParser(),
                new Http.ResponseCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        try {
                            ArtsStoryListBean bean = (ArtsStoryListBean) data;
                            if(1==bean.success&&bean.data!=null){// 数据有效
                                //修改请求页码
                                loadedOffset = loadedOffset + pageSize;
                                // The plus one skips the header: with 8 stories at positions 1 to
                                // 8, new rows start at 9.
                                int oldSize = dataList.size()+1;
                                int insertCount = bean.data.size();
                                dataList.addAll(bean.data);
                                //动态刷新数据
                                notifyItemRangeInserted(oldSize, insertCount);
                            }else{// 数据无效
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
     * Each pair of stories counts as one square row of half the layout manager's width. For
     * example, 7 stories at width 700 give 350 times 4, which is 1400.
     */
    public int estimateListHeight() {
        // 1.如果没有RecyclerView，返回0无须滚动
        if (recyclerView == null) {
            return 0;
        }
        int dataCount = getDataCount();

        // 2.按两列、每行半个布局宽度估算全部数据的高度
        columnWidth = layoutManager.getWidth() / 2;
        int itemHeight = (int) (columnWidth * Math.ceil(dataCount / 2D));
        return itemHeight;
    }

    @Override
    public void onRetry() {
        showLoading();
        loadFirstPage();
    }

    public void scrollToItem(int position){
        // Indices outside the loaded rows are ignored.
        if(position<0||position>=dataList.size()){
            return;
        }
        // With 10 rows, index 3 scrolls to position 4 and index 9 scrolls to position 9.
        if(position==dataList.size()-1){// 如果点击最后一条，定位最后的索引高度
            recyclerView.smoothScrollToPosition(position);
        }else{// 非最后一条，定位当前索引的下一个
            recyclerView.smoothScrollToPosition(position+1);
        }
    }

    private class ArtStoryViewHolder extends ViewHolder {
        private SimpleDraweeView imageView;
        private TextView nameView;

        public ArtStoryViewHolder(View holderView) {
            super(holderView);
            //myTag元素就代表了这个位置元素的相关信息
            int myTag = (Integer) (holderView).getTag();
            imageView = (SimpleDraweeView) holderView.findViewById(R.id.searchItemImage);
            nameView = (TextView) holderView.findViewById(R.id.searchItemName);
        }
    }
}
