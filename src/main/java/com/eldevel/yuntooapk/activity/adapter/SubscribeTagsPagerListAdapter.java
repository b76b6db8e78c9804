/*
 * Loads the current user's picture tags from a paged endpoint and shows each one as a square cover
 * image with its decoded name; tapping a row opens a search for that name. The constructor adds a
 * header and a loading footer and then calls loadFirstPage, which fetches 8 tags from offset 0 and
 * replaces tagList. requestLoadMore then appends pages of 6 starting at loadOffset, until a page
 * comes back short or fails. Paging depends on the shared fields tagList, loadOffset and
 * noMoreData, and on the base adapter's loadEnabled flag and footView. onRetry reruns the first
 * load.
 */
package com.eldevel.yuntooapk.activity.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.event.LoadingEvent;
import com.eldevel.yuntooapk.activity.MySubscribeTagsActivity;
import com.eldevel.yuntooapk.base.DismissListener;
import com.eldevel.yuntooapk.bean.TagsListBean;
import com.eldevel.yuntooapk.bean.parser.TagsListBeanParser;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.StringCodec;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.image.ImageLoader;
import com.eldevel.yuntooapk.utils.request.ApiParams;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.view.YT_TextView;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class SubscribeTagsPagerListAdapter extends BaseRecyclerViewAdapter {

    /**
     * Stays null until the first page succeeds. The first page replaces it as a whole, and each
     * later page is appended to it.
     */
    private List<TagsListBean.DataEntity> tagList;
    private DismissListener loadListener;
    /**
     * Holds the offset of the next page to request. It stays 0 until the first page succeeds, so
     * requestLoadMore does nothing before then, because 0 is below firstPageSize.
     */
    private int loadOffset = 0;//加载位置
    private int pageSize = 6;
    private int firstPageSize = 8;
    /**
     * Set once a page returns fewer than pageSize items, after which requestLoadMore stops asking.
     */
    private boolean noMoreData = false;

    private String buildTagsUrl(String userId) {
        return AppConfig.BASE_URL + "api/member/" + userId + "/picture_tags/";
    }

    @Override
    protected ViewHolder createViewHolder(View view) {
        return new SubscribeTagsPagerViewHolder(view);
    }

    @Override
    protected View createItemView(ViewGroup vg,int viewType) {
        View view = UiUtils.inflateView(R.layout.item_subscribe_tags);
        if (recyclerView != null){
            int imageSize = 0;
            try {
                // Each cell is square and half of the list width after one base6dp gap: a width of
                // 1080 with a 12 px gap gives 534. If getWidth fails, the size stays 0.
                imageSize = (recyclerView.getWidth() - UiUtils.getDimensionOffset(R.dimen.base6dp))/2;
            }catch (Exception e){
                e.printStackTrace();
            }
            view.findViewById(R.id.imageLayout).setLayoutParams(new RelativeLayout.LayoutParams(imageSize,imageSize));
        }
        return view;
    }

    @Override
    protected int getItemType(int position) {
        // Every row uses the same view type, so one layout serves the whole list.
        return 99;
    }

    @Override
    protected boolean bindDataItem(ViewHolder holder, final int position, int viewType) {
        final SubscribeTagsPagerViewHolder viewHolder = (SubscribeTagsPagerViewHolder) holder;
        // getDataCount returns 0 while tagList is null, so rows are only bound once the list
        // exists.
        TagsListBean.DataEntity data = tagList.get(position);
        if (data != null) {
            try {
                ImageLoader.loadImage(data.picture_tag_cover, viewHolder.tagImage);
                String temp = data.picture_tag_name_ch;
                // The English tag name is the fallback when the Chinese name is null or empty.
                if (TextUtils.isEmpty(temp))
                    temp = data.picture_tag_name_en;

                viewHolder.tagName.setText(StringCodec.urlDecode(temp));

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The keyword is read back from the displayed, URL-decoded text, so
                            // the search uses exactly what the user sees.
                            String keyWord = viewHolder.tagName.getText().toString();
                            AppUtils.openSearch(keyWord,0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public int getDataCount() {
        return tagList == null ? 0 : tagList.size();
    }


    private void loadFirstPage() { // 首次加载

        if (footView != null)
            footView.setVisibility(View.VISIBLE);
        Http.getWithBody(buildTagsUrl(AppUtils.getCurrentUser().USER_ID),
                MySubscribeTagsActivity.class, ApiParams.pageParams("0", firstPageSize + ""), new TagsListBeanParser(), new Http.ResponseCallback() {

            @Override
            public void onSuccess(Object js) {
                if (loadListener != null)
                    loadListener.onDismiss();
                try {
                    // A cast failure or null data lands in the catch below and shows the no-data
                    // tip.
                    TagsListBean data = (TagsListBean) js;
                    if (1 == data.success) {
                        tagList = data.data;
                        if (tagList != null) {
                            notifyDataSetChanged();
                            // The next page starts right after the first 8 items, and a reload
                            // clears any earlier end-of-data state.
                            loadOffset = firstPageSize;
                            noMoreData = false;
                        }
                    } else {
                        if (footView != null)
                            showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (footView != null)
                        showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
                }
            }

            @Override
            public void onError(String errorMsg) {
                Logger.error(errorMsg);
                if (footView != null) {
                    // On a network error, the footer shows the reload tip instead of the no-data
                    // tip.
                    showNoMore(UiUtils.getString2(R.string.reloadTip));
                }
                EventBus.getDefault().post(new LoadingEvent(true));
            }

            @Override
            public void saveJson(String httpJson) {
                EventBus.getDefault().post(new LoadingEvent(true));
            }
        });
    }


    @Override
    protected void requestLoadMore() {
        // Checking loadOffset against firstPageSize blocks paging until the first page has
        // succeeded.
        if (loadOffset >= firstPageSize && !noMoreData) { // 上一次请求的 数据小于预期 就不请求了
            if (tagList == null) { // 第一次加载没有数据时 ，就不请求了
                setFootAutoHide(true);
            } else if (!loadEnabled) {
                loadEnabled = true;
                footAutoHide = false;
                if (footView != null)
                    footView.setVisibility(View.VISIBLE);
                Http.getWithBody(buildTagsUrl(AppUtils.getCurrentUser().USER_ID), MySubscribeTagsActivity.class, ApiParams.pageParams(loadOffset + "", pageSize + ""), new TagsListBeanParser(), new Http.ResponseCallback() {

                    @Override
                    public void onSuccess(Object js) {
                        try {
                            TagsListBean data = (TagsListBean) js;
                            if (1 == data.success && data.data !=null ) {
                                // The offset grows by pageSize whatever the count returned.
                                // Starting from 8, the next requests use offsets 14, 20, and so
                                // on.
                                loadOffset += pageSize;
                                if (tagList != null) {
                                    int pos = tagList.size();
                                    tagList.addAll(data.data);
                                    notifyItemRangeInserted(pos + 1, data.data.size());
                                }
                                // A short page marks the end of the data: for example, 4 items
                                // against a pageSize of 6 sets noMoreData and hides the footer.
                                if (data.data.size() < pageSize) {
                                    noMoreData = true;
                                    setFootAutoHide(true);
                                    if (footView != null && recyclerView != null)
                                        footView.setVisibility(View.GONE);
                                }
                            } else {
                                // An unsuccessful response, or one without data, hides the footer
                                // but leaves noMoreData false, so a later call can try again.
                                setFootAutoHide(true);
                                if (footView != null && recyclerView != null)
                                    footView.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            setFootAutoHide(true);
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        loadEnabled = false;
                        Logger.error(errorMsg);
                        setFootAutoHide(true);
                    }

                    @Override
                    public void saveJson(String httpJson) {
                        loadEnabled = false;
                    }
                });
            }
        }
    }

    @Override
    public void onRetry() {
        // Retrying shows the loading state and repeats the first-page request from offset 0.
        showLoading();
        loadFirstPage();
    }

    public SubscribeTagsPagerListAdapter() {
        super();
        // The header and footer are set before loading starts, so the response callbacks can
        // already change footView.
        setHeadView(UiUtils.inflateView(R.layout.nullview));
        setFootView(UiUtils.inflateView(R.layout.item_foot_loadingview));
        loadFirstPage();
    }

    public class SubscribeTagsPagerViewHolder extends ViewHolder {
        private SimpleDraweeView tagImage;
        private TextView tagName;
        private YT_TextView subscribeButton;

        public SubscribeTagsPagerViewHolder(View itemView) {
            super(itemView);
            tagImage = (SimpleDraweeView) itemView.findViewById(R.id.tagImage);
            tagName = (TextView) itemView.findViewById(R.id.tagName);
            subscribeButton = (YT_TextView) itemView.findViewById(R.id.subscribeButton);
        }
    }
}
