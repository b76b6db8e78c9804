/*
 * Lists exhibitions in a paged RecyclerView. The constructor installs an empty header and a
 * loading footer, then loads eight items from the exhibition endpoint. requestLoadMore asks for
 * six more at a time from a running offset and appends them, and the inherited loadEnabled flag
 * stops requests from overlapping. Each row shows the cover, gallery, title, and a location with a
 * status worked out from the start, end and current dates. Tapping a row opens the detail screen
 * for the exhibition's linked story, together with the linked story ids of every loaded
 * exhibition.
 */
package com.eldevel.yuntooapk.activity.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.DetailActivity_revise;
import com.eldevel.yuntooapk.base.BaseApplication;
import com.eldevel.yuntooapk.bean.ExhibitListBean;
import com.eldevel.yuntooapk.bean.FindListBean;
import com.eldevel.yuntooapk.bean.parser.ExhibitListBeanParser;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.StringCodec;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.utils.image.ImageLoader;
import com.eldevel.yuntooapk.utils.request.ApiParams;
import com.eldevel.yuntooapk.view.YT_TextView;

import java.util.List;

public class ExhibitListAdapter extends BaseRecyclerViewAdapter {

    /**
     * Loaded exhibitions. The list is null until the first page succeeds and is then extended in
     * place by later pages.
     */
    private List<FindListBean.DataEntity.ExhibitionsEntity> exhibitions;

    private final String exhibitionUrl = AppConfig.BASE_URL + "api/exhibition/";

    /**
     * Offset for the next page request. It stays 0 until a first page with data arrives, and
     * requestLoadMore makes no request while it does.
     */
    private int offset = 0;
    private int pageSize = 6;
    private int firstPageSize = 8;

    public ExhibitListAdapter()
    {
        // A header from the nullview layout sits ahead of the data rows; the insertion index in
        // requestLoadMore allows for it.
        View headView = UiUtils.inflateView(R.layout.nullview);
        setHeadView(headView);

        View v = UiUtils.inflateView(R.layout.item_foot_loadingview);
        setFootView(v);
        loadFirstPage();
    }



    /**
     * Requests offset "0" with firstPageSize and replaces the list on success. An empty result, a
     * success value other than 1 or a thrown exception shows the no-data message, while a network
     * error shows the reload tip.
     */
    private void loadFirstPage(){
        if(footView!=null)
            footView.setVisibility(View.VISIBLE);

        Http.get(exhibitionUrl, ApiParams.pageParams("0", "" + firstPageSize), new ExhibitListBeanParser(), new Http.ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                try {
                    ExhibitListBean exhibitListBean = (ExhibitListBean) response;

                    if (1 == exhibitListBean.success) {
                        exhibitions = exhibitListBean.data;

                        if(exhibitions==null || exhibitions.size()==0) {
                            showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
                            return;
                        }

                        notifyDataSetChanged();
                        // The offset is set to firstPageSize, not to the count received, so a
                        // short first page of 5 items still makes the next request start at 8.
                        offset = firstPageSize;
                    } else {
                        if(footView!=null)
                            showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if(footView!=null)
                        showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
                }

            }

            @Override
            public void onError(String message) {
                Logger.error(message);
                if(footView!=null)
                    showNoMore(UiUtils.getString2(R.string.reloadTip));
            }

            @Override
            public void saveJson(String json) {

            }
        });
    }

    @Override
    protected BaseRecyclerViewAdapter.ViewHolder createViewHolder(View v) {
        return new ExhibitViewHolder(v);
    }

    @Override
    protected View createItemView(ViewGroup parent, int type) {
        return UiUtils.inflateView(R.layout.item_newfind_exhibit_simple);
    }

    @Override
    protected int getItemType(int position) {
        // Every row shares one view type and the item_newfind_exhibit_simple layout.
        return 99;
    }

    @Override
    protected boolean bindDataItem(BaseRecyclerViewAdapter.ViewHolder holder, int position, int sub) {
        ExhibitViewHolder vh = (ExhibitViewHolder) holder;

        // The divider is hidden only on the last loaded exhibition. It is set on every bind
        // because holders are reused.
        if(position==exhibitions.size()-1)
            vh.bottomLine.setVisibility(View.GONE);
        else
            vh.bottomLine.setVisibility(View.VISIBLE);

        final FindListBean.DataEntity.ExhibitionsEntity item = exhibitions.get(position);

        /**
         * exhibition_cover
         */
        ImageLoader.loadImage(item.exhibition_cover, vh.imageView);
        AppUtils.setPlaceholderColor(item.image_ave, vh.imageView);

        /**
         * gallery_name + gallery_cover
         */
        ImageLoader.loadImage(item.gallery_cover, vh.headImageView);
        vh.galleryNameView.setText(StringCodec.urlDecode(item.gallery_name));

        /**
         * exhibition_title
         */
        vh.titleView.setText(StringCodec.urlDecode(item.exhibition_title));

        /**
         * 展览地点 | 展出时间
         */
        vh.locationView.setText(StringCodec.urlDecode(item.exhibition_location)+" | "+ AppUtils.getExhibitionStatus(StringCodec.urlDecode(item.exhibition_start_time),
                StringCodec.urlDecode(item.exhibition_end_time), StringCodec.urlDecode(BaseApplication.getCurrentDate())));

        // A tap passes the row's linked story id, a comma-terminated list of every loaded
        // exhibition's linked story id and pageSize as the limit. Exceptions are printed and
        // ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    intent.putExtra("storyId", item.exhibition_ref_story_id+"");
                    intent.putExtra("isStoryList", false);
                    StringBuilder builder=new StringBuilder();
                    for(int i=0;i<exhibitions.size();i++){
                        builder.append(exhibitions.get(i).exhibition_ref_story_id+",");
                    }
                    intent.putExtra("storyIdList", builder.toString());
                    intent.putExtra("limit", pageSize);
                    intent.putExtra("style", "1");
                    UiUtils.startActivity(DetailActivity_revise.class, intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        return false;
    }

    /**
     * Counts data rows only and gives 0 before the first page.
     */
    @Override
    public int getDataCount() {
        return exhibitions == null ? 0 : exhibitions.size();
    }

    /**
     * Appends pageSize more exhibitions from offset; e.g. at offset 8 it asks for 6 items starting
     * at 8, and a non-empty reply moves the offset to 14.
     */
    @Override
    public void requestLoadMore() {
        // Returns until a first page has set the offset, so no request goes out while it is still
        // 0.
        if(offset < firstPageSize)return;

        if (exhibitions == null) {
            setFootAutoHide(true);
        } else {
            // loadEnabled is set before the request goes out; onError and saveJson clear it.
            if (!loadEnabled) {
                loadEnabled = true;
                footAutoHide = false;
                if(footView != null) footView.setVisibility(View.VISIBLE);

                Http.get(exhibitionUrl, ApiParams.pageParams("" + offset,"" + pageSize), new ExhibitListBeanParser(), new Http.ResponseCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        try {
                            ExhibitListBean exhibitListBean = (ExhibitListBean) response;

                            if (1 == exhibitListBean.success && exhibitListBean.data != null && exhibitListBean.data.size() > 0) {
                                offset += pageSize;

                                // New rows are inserted from the old size plus one, past the
                                // header row.
                                int position = exhibitions.size()+1;
                                exhibitions.addAll(exhibitListBean.data);
                                notifyItemRangeInserted(position,exhibitListBean.data.size());
                            } else {
                                // A failed or empty page ends paging by auto-hiding the footer,
                                // and the footer is hidden at once if the adapter is attached.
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
                    public void onError(String message) {
                        loadEnabled = false;
                        Logger.error(message);
                        setFootAutoHide(true);
                    }

                    @Override
                    public void saveJson(String json) {
                        loadEnabled = false;
                    }
                });
            }
        }
    }

    /**
     * Shows the loading state and repeats the first-page request, which replaces the list.
     */
    @Override
    public void onRetry() {
        showLoading();
        loadFirstPage();
    }

    /**
     * Jumps without animation to the row after the given index, or stays on the index when it is
     * the last. An out-of-range index or a null list does nothing.
     */
    public void scrollToNext(int positon){
        if(positon>-1&&exhibitions!=null&&positon < exhibitions.size()) {
            if (positon == exhibitions.size() - 1)
                recyclerView.scrollToPosition(positon);
            else
                recyclerView.scrollToPosition(positon+1);
        }
    }


    /**
     * Keeps the row's child views so bindDataItem can fill them directly.
     */
    private class ExhibitViewHolder extends BaseRecyclerViewAdapter.ViewHolder {
        private View spaceView;

        private SimpleDraweeView imageView;

        private YT_TextView titleView;

        private YT_TextView locationView;

        private SimpleDraweeView headImageView;
        
        private YT_TextView galleryNameView;

        private View bottomLine;



        public ExhibitViewHolder(View v) {
            super(v);
            // The tag is unboxed to int, so the item view must carry an Integer tag.
            int pos = (int) v.getTag();

            spaceView = v.findViewById(R.id.spaceView);

            imageView = (SimpleDraweeView) v.findViewById(R.id.exhibitItem_image);

            titleView = (YT_TextView) v.findViewById(R.id.exhibitItem_info_title);

            locationView = (YT_TextView) v.findViewById(R.id.exhibitItem_locale);

            headImageView = (SimpleDraweeView) v.findViewById(R.id.exhibitItem_head_image);

            galleryNameView = (YT_TextView) v.findViewById(R.id.exhibitItem_by_name);

            bottomLine = v.findViewById(R.id.bottomLine);

        }
    }
}
