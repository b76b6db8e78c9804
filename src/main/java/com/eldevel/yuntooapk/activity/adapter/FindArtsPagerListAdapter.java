/*
 * Shows the galleries of the album chosen in the head view as a paged list whose rows show one,
 * two or three cover images. The head view reports a chosen id through headDataCallback. That
 * callback cancels tagged requests, bumps loadGeneration and, when refreshing is set, empties the
 * list. After a 100 ms debounce it calls requestStories for the first seven entries. Later pages
 * come from requestLoadMore in steps of pageSize, and each response is dropped if its generation
 * no longer matches. onRetry asks the head view to fetch its data again without emptying the
 * current list.
 */
package com.eldevel.yuntooapk.activity.adapter;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.base.DismissListener;
import com.eldevel.yuntooapk.base.StringCallback2;
import com.eldevel.yuntooapk.bean.FindArtsListBean;
import com.eldevel.yuntooapk.bean.parser.FindArtsListBeanParser;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.StringCodec;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.utils.request.ApiParams;
import com.eldevel.yuntooapk.utils.image.ImageLoader;
import com.eldevel.yuntooapk.view.FindArtsHeadView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发现页 专辑 列表适配器
 */
public class FindArtsPagerListAdapter extends BaseRecyclerViewAdapter {

    /**
     * Base path of the gallery endpoint; both requests append the url-encoded album id and a
     * trailing slash to it.
     */
    private final String galleryUrl = AppConfig.BASE_URL + "v2/gallery/";

    /**
     * Rows of the list: replaced by a first-page response and appended to by later pages; null
     * until the first successful load, so getDataCount reports zero.
     */
    private List<FindArtsListBean.DataEntity> galleries;
    private Handler handler;// 消息处理
    /**
     * Url-encoded id of the selected album, set in headDataCallback and read by both
     * requestStories (through the delayed runnable) and requestLoadMore.
     */
    private String cacheKey;

    /**
     * Row view types; the same values come back as the item view's tag in FindArtsViewHolder to
     * decide which image views to look up.
     */
    private final int VIEW_TYPE_ONE = 0;
    private final int VIEW_TYPE_TWO = 1;
    private final int VIEW_TYPE_THREE = 2;


    //已加载的偏移量
    private int loadedOffset = 0;
    // 当前专辑的请求序号
    private int loadGeneration = 0;
    // 一页数据大小
    private int pageSize = 4;
    // 临近加载页偏移量
    private int loadThreshold = 7;

    /**
     * Notified in requestStories' onSuccess before the result is checked, so it fires even when
     * the success flag is not 1, but not on a network error.
     */
    private DismissListener listener;
    /**
     * When true, the next head-view selection empties the current rows before loading; every
     * selection sets it back to true, and onRetry clears it.
     */
    private boolean refreshing = false;

    public FindArtsPagerListAdapter() {
        super();
        // Set before the head view gets headDataCallback, so the first selection it reports also
        // clears any rows.
        refreshing = true;
        setHeadView(new FindArtsHeadView(UiUtils.getContext(), headDataCallback));
        // The footer acts as a loading indicator: requests show it and the callbacks hide it when
        // no more data is expected.
        setFootView(UiUtils.inflateView(R.layout.item_foot_loadingview));
    }

    @Override
    protected ViewHolder createViewHolder(View view) {
        return new FindArtsViewHolder(view);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        // Any other view type, including the -1 from getItemType, leaves the view null.
        View view = null;
        switch (viewType) {
            case VIEW_TYPE_ONE:// 每个专辑一条数据
                view = UiUtils.inflateView(R.layout.item_findarts_1);
                break;
            case VIEW_TYPE_TWO:// 每个专辑两条数据
                view = UiUtils.inflateView(R.layout.item_findarts_2);
                break;
            case VIEW_TYPE_THREE:// 每个专辑三条数据
                view = UiUtils.inflateView(R.layout.item_findarts_3);
                break;
        }
        return view;
    }

    /**
     * Picks the layout from the story count and the position. One story always gives
     * VIEW_TYPE_ONE; two stories alternate by position % 2; three stories use position % 3. A
     * three-story gallery at position 4 gives 4 % 3 = 1, so it gets VIEW_TYPE_TWO and shows only
     * two covers. Zero stories, more than three, or an exception such as a null story_list all
     * yield -1.
     */
    @Override
    protected int getItemType(int position) {
        int result_type = -1;
        try {
            int size = galleries.get(position).story_list.size();

            if (size == 0) {
                return -1;
            }

            int value = -1;

            if (size <= 1) {
                value = 0;
            } else if (size <= 2) {
                value = position % 2;
            } else if (size <= 3) {
                value = position % 3;
            }
            switch (value) {
                case 0:// 每个专辑一条数据
                    result_type = VIEW_TYPE_ONE;
                    break;
                case 1:// 每个专辑两条数据
                    result_type = VIEW_TYPE_TWO;
                    break;
                case 2:// 每个专辑三条数据
                    result_type = VIEW_TYPE_THREE;
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result_type;
    }

    @Override
    protected boolean bindDataItem(ViewHolder vh, final int position, int rowType) {
        FindArtsViewHolder holder = (FindArtsViewHolder) vh;
        final FindArtsListBean.DataEntity entity = galleries.get(position);
        // Entries without a story list are skipped before any view is touched.
        if (entity == null || entity.story_list == null) {
            return false;
        }
        // Each image load is wrapped, so a failing load leaves the remaining images of that case
        // unloaded but still binds the title and counters below.
        switch (rowType) {
            case VIEW_TYPE_ONE:// 每个专辑一条数据
                try {
                    ImageLoader.loadImage(entity.story_list.get(0).story_cover, holder.image1View);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case VIEW_TYPE_TWO:// 每个专辑两条数据
                try {
                    ImageLoader.loadImage(entity.story_list.get(0).story_cover, holder.image2View);
                    ImageLoader.loadImage(entity.story_list.get(1).story_cover, holder.image3View);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case VIEW_TYPE_THREE:// 每个专辑三条数据
                try {
                    ImageLoader.loadImage(entity.story_list.get(0).story_cover, holder.image4View);
                    ImageLoader.loadImage(entity.story_list.get(1).story_cover, holder.image5View);
                    ImageLoader.loadImage(entity.story_list.get(2).story_cover, holder.image6View);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

        // The title falls back to the English name when the name is empty; the title and the
        // description are url-decoded before display.
        String name = entity.name;
        if (TextUtils.isEmpty(name)) {
            name = entity.en_name;
        }
        try {
            holder.titleView.setText(StringCodec.urlDecode(name));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty description hides the info line so the row collapses.
        if (TextUtils.isEmpty(entity.description)) {
            holder.infoView.setVisibility(View.GONE);
        } else {
            holder.infoView.setVisibility(View.VISIBLE);
            holder.infoView.setText(StringCodec.urlDecode(entity.description));
        }

        holder.readCountView.setText(AppUtils.intToString(entity.gallery_read_count));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entity != null) {
                    Map<String, String> params = new HashMap<>();
                    params.put("id", entity.id + "");
                    params.put("name", StringCodec.urlDecode(entity.name));
                    params.put("enName", StringCodec.urlDecode(entity.en_name));
                    params.put("description", StringCodec.urlDecode(entity.description));
                    params.put("cover", entity.cover);
                }
            }
        });
        return false;
    }

    @Override
    public int getDataCount() {
        return galleries == null ? 0 : galleries.size();
    }

    /**
     * Loads an album's first page: offset 0 with loadThreshold (7) items, tagged with this class
     * so that a later selection can cancel it. On success the rows are replaced and loadedOffset
     * becomes 7, which unlocks requestLoadMore. A page shorter than 7 hides the footer because
     * nothing more is expected. A flag other than 1, a parse exception or a network error also
     * hides it.
     */
    private void requestStories(String id) {
        if (footView != null) {
            footView.setVisibility(View.VISIBLE);
        }
        Http.getWithBody(galleryUrl + id + "/", FindArtsPagerListAdapter.class, ApiParams.pageParams("0", loadThreshold + ""), new FindArtsListBeanParser(), new Http.ResponseCallback() {
            @Override
            public void onSuccess(Object o) {
                if(listener != null){
                    listener.onDismiss();
                }
                try {
                    FindArtsListBean result = (FindArtsListBean) o;
                    if (1 == result.success) {
                        galleries = result.data;
                        if (galleries != null) {
                            notifyDataSetChanged();
                            loadedOffset = loadThreshold;
                            if (galleries.size() < loadThreshold && footView != null) {
                                footView.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        if (footView != null) {
                            footView.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (footView != null) {
                        footView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(String message) {
                Logger.error(message);
                if (footView != null) {
                    footView.setVisibility(View.GONE);
                }
            }

            @Override
            public void saveJson(String json) {

            }
        });
    }

    /**
     * HeadView数据回调
     */
    private final StringCallback2 headDataCallback = new StringCallback2() {
        @Override
        public void onValue(String id) {

            // Cancelling by tag drops an unfinished first-page request, and bumping loadGeneration
            // makes any load-more response still in flight discard itself in its generation check.
            Http.cancelByTag(FindArtsPagerListAdapter.class);
            loadedOffset = 0;
            loadGeneration++;

            // Only a true refreshing empties the rows. It is always true again afterwards, so
            // every later selection empties too unless onRetry has cleared it.
            if (refreshing) {
                refreshing = false;
                if (galleries != null) {
                    galleries.clear();
                    notifyDataSetChanged();
                }
            }
            refreshing = true;

            // Stored rather than passed along, because the delayed runnable and later pages both
            // read cacheKey.
            cacheKey = StringCodec.urlEncode(id);

            try {
                // The handler is created on the thread of the first selection. Removing every
                // pending callback before posting means quick selections within 100 ms of each
                // other request only the last id.
                if (handler == null) {
                    handler = new Handler();
                }
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestStories(cacheKey);
                    }
                }, 100);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * A loadedOffset below loadThreshold means no first page has succeeded for the current album,
     * so nothing is requested. loadEnabled works as an in-flight flag: it is set before the
     * request and cleared in onError and saveJson, so a second trigger returns while one is
     * pending.
     */
    @Override
    protected void requestLoadMore() {
        if (loadedOffset < loadThreshold) {
            return;
        }
        if (galleries == null) {
            setFootAutoHide(true);
            return;
        }
        if (loadEnabled) {
            return;
        }
        loadEnabled = true;
        footAutoHide = false;
        if (footView != null) {
            footView.setVisibility(View.VISIBLE);
        }
        // Captured so that a page arriving after the user switched albums is ignored instead of
        // being appended to the new album's rows.
        final int generation = loadGeneration;
        Http.get(galleryUrl + cacheKey + "/", ApiParams.pageParams(loadedOffset + "", pageSize + ""), new FindArtsListBeanParser(), new Http.ResponseCallback() {
            @Override
            public void onSuccess(Object o) {
                if (generation != loadGeneration) {
                    return;
                }
                try {
                    FindArtsListBean result = (FindArtsListBean) o;
                    if (1 == result.success && result.data != null && result.data.size() > 0) {
                        // The offset advances only on a non-empty page, going 7, 11, 15 and so on
                        // after the first seven.
                        loadedOffset += pageSize;
                        if (galleries != null) {
                            int oldSize = galleries.size();
                            galleries.addAll(result.data);
                            notifyItemRangeInserted(oldSize + 1, result.data.size());
                        }
                    } else {
                        // An empty page or a flag other than 1 ends paging: the footer is set to
                        // auto-hide and hidden.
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

    /**
     * Reads the view type from the item view's tag, which must hold an Integer, and looks up only
     * the image views that layout has. The other image fields stay null, so bindDataItem must use
     * the fields matching the same type.
     */
    public class FindArtsViewHolder extends ViewHolder {

        private SimpleDraweeView image1View, image2View, image3View, image4View, image5View, image6View;
        private TextView titleView, infoView, readCountView;

        public FindArtsViewHolder(View v) {
            super(v);
            int type = (int) v.getTag();

            titleView = (TextView) v.findViewById(R.id.itemFindArtsTitle);

            infoView = (TextView) v.findViewById(R.id.itemFindArtsInfo);

            readCountView = (TextView) v.findViewById(R.id.findItemReadCount);

            switch (type) {
                case VIEW_TYPE_ONE:// 每个专辑一条数据

                    image1View = (SimpleDraweeView) v.findViewById(R.id.itemFindArts1Image1);
                    break;
                case VIEW_TYPE_TWO:// 每个专辑两条数据
                    image2View = (SimpleDraweeView) v.findViewById(R.id.itemFindArts2Image1);
                    image3View = (SimpleDraweeView) v.findViewById(R.id.itemFindArts2Image2);
                    break;
                case VIEW_TYPE_THREE:

                    image4View = (SimpleDraweeView) v.findViewById(R.id.itemFindArts3Image1);
                    image5View = (SimpleDraweeView) v.findViewById(R.id.itemFindArts3Image2);
                    image6View = (SimpleDraweeView) v.findViewById(R.id.itemFindArts3Image3);
                    break;
            }

        }
    }

    public void setListener(DismissListener listener) {
        this.listener = listener;
    }

    @Override
    public void onRetry() {
        // Clearing refreshing keeps the current rows when the head view reports its id again,
        // until the new first page replaces them.
        refreshing = false;
        if (headView != null && headView instanceof FindArtsHeadView) {
            ((FindArtsHeadView) headView).requestData(headDataCallback);
        }
    }
}
