/*
 * Shows one ranking list fetched from the hot_list endpoint; the ranking type in the response
 * makes it an article list or an album list. The constructor starts the request. Its callbacks
 * store the ranking name and type and replace the rows. They shrink the loading footer to zero
 * height on success, on error and in saveJson. Position 0 uses a larger top layout that also shows
 * the ranking name, and bindDataItem switches title lines, icon and click target by ranking type.
 * onRetry repeats the same request.
 */
package com.eldevel.yuntooapk.activity.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.DetailActivity_revise;
import com.eldevel.yuntooapk.base.DismissListener;
import com.eldevel.yuntooapk.bean.FindHotListBean;
import com.eldevel.yuntooapk.bean.parser.FindHotListBeanParser;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.StringCodec;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.utils.request.ApiParams;
import com.eldevel.yuntooapk.utils.image.ImageLoader;
import com.eldevel.yuntooapk.view.LoopViewPagerHotPager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发现页-热门
 */
public class FindHotPagerListAdapter extends BaseRecyclerViewAdapter {

    /**
     * Both come from the response's ranking_info. rankingType 1 means articles and 2 means albums;
     * any other value leaves the title, info and click handler unset in bindDataItem.
     */
    private String rankingName;
    private int rankingType;

    private DismissListener listener;
    /**
     * Null until a successful response, so getDataCount reports zero and nothing binds before
     * then.
     */
    private List<FindHotListBean.DataEntity.GalleryListEntity> galleries;

    private final String listUrl = AppConfig.BASE_URL + "/v2/gallery/hot_list/";
    private boolean refreshing = false;

    /**
     * Only position 0 gets this type; getItemType returns 99 for every other position, which
     * createItemView sends to the ordinary row layout.
     */
    private final int VIEW_TYPE_TOP = 0;

    //ranking_type 1：文章 2：专辑
    public FindHotPagerListAdapter() {
        super();
        refreshing = true;
        // Starting the request here means the rows load without any call from the owner of the
        // adapter.
        loadFirstPage();
        setHeadView(UiUtils.inflateView(R.layout.item_head_50dp));
        setFootView(UiUtils.inflateView(R.layout.item_foot_loadingview));
    }

    private void loadFirstPage() {
        Http.get(listUrl, ApiParams.commonParams(), new FindHotListBeanParser(), new Http.ResponseCallback() {
            @Override
            public void onSuccess(Object o) {
                // Called only on success; onError does not notify the listener.
                if(listener != null){
                    listener.onDismiss();
                }
                // The footer is collapsed by setting its layout height to 0 rather than its
                // visibility.
                if (footView != null) {
                    ViewGroup.LayoutParams layoutParams = footView.getLayoutParams();
                    layoutParams.height = 0;
                    footView.setLayoutParams(layoutParams);
                }
                try {
                    FindHotListBean result = (FindHotListBean) o;
                    // Rows are replaced only when success is 1. Any other flag, or a null data or
                    // ranking_info that throws here, keeps the previous rows.
                    if (1 == result.success) {
                        rankingName = result.data.ranking_info.ranking_name;
                        rankingType = result.data.ranking_info.ranking_type;
                        galleries = result.data.gallery_list;
                        if (galleries != null) {
                            notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                if (footView != null) {
                    ViewGroup.LayoutParams layoutParams = footView.getLayoutParams();
                    layoutParams.height = 0;
                    footView.setLayoutParams(layoutParams);
                }
                Logger.error(message);
            }

            @Override
            public void saveJson(String json) {
                if (footView != null) {
                    ViewGroup.LayoutParams layoutParams = footView.getLayoutParams();
                    layoutParams.height = 0;
                    footView.setLayoutParams(layoutParams);
                }
            }
        });
    }

    @Override
    protected ViewHolder createViewHolder(View view) {
        return new FindHotViewHolder(view);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case VIEW_TYPE_TOP:// 置顶视图
                view = UiUtils.inflateView(R.layout.item_findhot_top1);
                break;
            default:
                view = UiUtils.inflateView(R.layout.item_findhot);
                break;
        }
        return view;
    }

    @Override
    protected int getItemType(int position) {
        int result = 99;
        switch (position) {
            case 0:
                result = VIEW_TYPE_TOP;
                break;
        }
        return result;
    }

    @Override
    protected void onHeaderBound() {
    }

    @Override
    protected boolean bindDataItem(ViewHolder vh, int position, int rowType) {
        FindHotViewHolder holder = (FindHotViewHolder) vh;

        final FindHotListBean.DataEntity.GalleryListEntity entity = galleries.get(position);

        // Only the top layout has the ranking-name view; an empty name shows as blank text.
        if (rowType == 0) {
            holder.topTitleView.setText(TextUtils.isEmpty(rankingName) ? "" : rankingName);
        }

        // The rank shown is the position plus one, so the first row reads 1.
        holder.numberView.setText((position + 1) + "");

        ImageLoader.loadImage(entity.cover, holder.imageView);

        holder.readCountView.setText(AppUtils.intToString(entity.read_count));

        // For articles the top row shows a one-line title with its description, while other rows
        // allow two title lines and hide the description.
        switch (rankingType) {
            case 1://文章
                holder.artsIconView.setVisibility(View.GONE);
                if (rowType == VIEW_TYPE_TOP) {
                    holder.titleView.setSingleLine(true);
                    holder.titleView.setMaxLines(1);
                    holder.infoView.setVisibility(View.VISIBLE);
                } else {
                    holder.titleView.setSingleLine(false);
                    holder.titleView.setMaxLines(2);
                    holder.infoView.setVisibility(View.GONE);
                }
                // Article rows open DetailActivity_revise with the item id as storyId. The top row
                // takes clicks on topClickView, and other rows on the whole item view.
                holder.titleView.setText(StringCodec.urlDecode(entity.item_name));
                holder.infoView.setText(StringCodec.urlDecode(entity.description));

                (rowType == VIEW_TYPE_TOP ? holder.topClickView : holder.itemView).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (entity != null) {
                            Map<String, String> params = new HashMap<>();
                            params.put("storyId", entity.item_id + "");
                            UiUtils.startActivity(DetailActivity_revise.class, params);
                        }
                    }
                });

                break;
            case 2://专辑
                // Album rows show the album icon. In ordinary rows the title is prefixed with an
                // ideographic space (U+3000) and a normal space, while the top row shows it
                // unprefixed on one line.
                holder.artsIconView.setVisibility(View.VISIBLE);
                if (rowType == VIEW_TYPE_TOP) {
                    holder.titleView.setSingleLine(true);
                    holder.titleView.setMaxLines(1);
                    holder.infoView.setVisibility(View.VISIBLE);
                    holder.titleView.setText(StringCodec.urlDecode(entity.item_name));
                } else {
                    holder.titleView.setSingleLine(false);
                    holder.titleView.setMaxLines(2);
                    holder.infoView.setVisibility(View.GONE);
                    holder.titleView.setText("\u3000 " + StringCodec.urlDecode(entity.item_name));
                }
                holder.infoView.setText(StringCodec.urlDecode(entity.description));

                (rowType == VIEW_TYPE_TOP ? holder.topClickView : holder.itemView).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (entity != null) {
                            Map<String, String> params = new HashMap<>();
                            params.put("id", entity.item_id + "");
                            params.put("name", StringCodec.urlDecode(entity.item_name));
                            params.put("enName", "");
                            params.put("description", StringCodec.urlDecode(entity.description));
                            params.put("cover", entity.cover);
                        }
                    }
                });

                break;
        }
        return false;
    }

    @Override
    public int getDataCount() {
        return galleries == null ? 0 : galleries.size();
    }

    public class FindHotViewHolder extends ViewHolder {

        private TextView topTitleView;
        private View topClickView;
        private TextView numberView;
        private TextView titleView;
        private TextView readCountView;
        private SimpleDraweeView imageView;

        private TextView infoView;
        private View artsIconView;

        /**
         * The item view's tag gives the type. A -2 tag on a LoopViewPagerHotPager returns before
         * any lookup and leaves every field null. topTitleView and topClickView are looked up only
         * for the top layout, which is why bindDataItem touches them only when rowType is
         * VIEW_TYPE_TOP.
         */
        public FindHotViewHolder(View v) {
            super(v);
            int type = (int) v.getTag();
            if (type == -2 && v instanceof LoopViewPagerHotPager) {
                return;
            }

            if (type == VIEW_TYPE_TOP) {
                topTitleView = (TextView) v.findViewById(R.id.findItemTop1Title);
                topClickView = v.findViewById(R.id.top1ClickLayout);
            }

            numberView = (TextView) v.findViewById(R.id.findItemNumber);
            titleView = (TextView) v.findViewById(R.id.findItemTitle);
            readCountView = (TextView) v.findViewById(R.id.findItemReadCount);

            imageView = (SimpleDraweeView) v.findViewById(R.id.findItemImage);

            infoView = (TextView) v.findViewById(R.id.findItemInfo);

            artsIconView = v.findViewById(R.id.findHotItemArtsIcon);

        }
    }

    public void setListener(DismissListener listener) {
        this.listener = listener;
    }

    /**
     * Repeats the full request; the rows change only if the new response succeeds.
     */
    @Override
    public void onRetry() {
        loadFirstPage();
    }
}
