/*
 * Feeds a RecyclerView with topic entries fetched page by page from the subject endpoint. The
 * constructor starts an 8-item first request whose result replaces dataList and moves
 * currentOffset to 8. Only after that does requestLoadMore fetch further pages of 5 from
 * currentOffset and append them. Each row shows the cover, decoded name, read count and decoded
 * description, and a tap opens TopicActivity with the entry's URL. The footer loading view is
 * shown while a request runs and hidden when a page comes back short, empty or failed; onRetry
 * repeats the first request.
 */
package com.eldevel.yuntooapk.activity.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.TopicActivity;
import com.eldevel.yuntooapk.base.DismissListener;
import com.eldevel.yuntooapk.bean.FindTopicListBean;
import com.eldevel.yuntooapk.bean.parser.FindTopicListBeanParser;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.StringCodec;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.utils.request.ApiParams;
import com.eldevel.yuntooapk.utils.image.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

//找专题
public class FindTopicPagerListAdapter extends BaseRecyclerViewAdapter {
    /**
     * Built once from AppConfig.BASE_URL; the first-page and load-more requests both go to this
     * URL and differ only in their paging parameters.
     */
    private final String apiUrl;
    /**
     * Offset sent with the next load-more request; it stays 0 until the first page succeeds, which
     * keeps requestLoadMore idle until then.
     */
    private int currentOffset;
    private int pageSize;
    /**
     * Size of the first page, and also the threshold currentOffset must reach before any further
     * page is requested.
     */
    private int initialPageSize;
    /**
     * Notified as soon as the first-page request succeeds, before the response is parsed, so it
     * fires even when the data turns out to be unusable.
     */
    private DismissListener loadListener;
    private boolean finished;
    private List<FindTopicListBean.DataEntity> dataList;

    public FindTopicPagerListAdapter() {
        apiUrl = AppConfig.BASE_URL + "api/subject/";
        currentOffset = 0;
        pageSize = 5;
        initialPageSize = 8;
        finished = false;


        // Runs before the foot view is set below, which is why loadFirstPage checks footView for
        // null before using it.
        loadFirstPage();

        setHeadView(UiUtils.inflateView(R.layout.item_head_50dp));
        setFootView(UiUtils.inflateView(R.layout.item_foot_loadingview));
    }

    @Override
    protected BaseRecyclerViewAdapter.ViewHolder createViewHolder(View itemView) {
        return new FindTopicViewHolder(itemView);
    }

    @Override
    protected View createItemView(ViewGroup parent, int itemType) {
        return UiUtils.inflateView(R.layout.item_findtopic_new);
    }

    @Override
    protected int getItemType(int position) {
        // Every row reports the same type, so one layout and one holder class serve all rows.
        return 99;
    }

    @Override
    protected boolean bindDataItem(ViewHolder holder, final int position, int itemType) {
        FindTopicViewHolder h = (FindTopicViewHolder) holder;
        // position indexes dataList directly, matching getDataCount, which reports the list size
        // as the row count.
        final FindTopicListBean.DataEntity item = dataList.get(position);
        if (item != null) {
            // A failure while binding is printed, and the row keeps whatever was set before the
            // failure instead of the list crashing.
            try {
                ImageLoader.loadImage(item.cover, h.imageView);
                h.titleView.setText(StringCodec.urlDecode(item.subject_name));
                h.readCountView.setText(AppUtils.intToString(item.read_count));
                h.infoView.setText(StringCodec.urlDecode(item.description));
                h.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An entry without a URL still gets this listener, but tapping it opens
                        // nothing.
                        if (!TextUtils.isEmpty(item.url)) {
                            Map<String, String> params = new HashMap<String,String>();
                            params.put("loadUrl", item.url);
                            params.put("title", StringCodec.urlDecode(item.subject_name));
                            params.put("cover", item.cover);
                            params.put("info", StringCodec.urlDecode(item.description));
                            UiUtils.startActivity(TopicActivity.class, params);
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
        return dataList == null ? 0 : dataList.size();
    }

    private void loadFirstPage() {
        if (footView != null) {
            footView.setVisibility(View.VISIBLE);
        }

        Http.getWithBody(apiUrl, FindTopicPagerListAdapter.class, ApiParams.pageParams("0", "" + initialPageSize), new FindTopicListBeanParser(), new Http.ResponseCallback() {

            @Override
            public void onSuccess(Object obj) {
                if (loadListener != null)
                    loadListener.onDismiss();

                try {
                    FindTopicListBean retData = (FindTopicListBean) obj;
                    // A success value of 1 marks a usable response; any other value hides the
                    // footer and leaves the previous list in place.
                    if (1 == retData.success) {
                        // The list is replaced rather than appended to, so a retry starts the list
                        // over.
                        dataList = retData.data;
                        if (dataList != null) {
                            notifyDataSetChanged();
                            // This is set to 8 whatever the actual count. If data is null, the
                            // offset stays untouched and requestLoadMore stays idle.
                            currentOffset = initialPageSize;
                            // A short first page means there is nothing more to fetch. For
                            // example, 5 items returned against 8 asked hides the footer, though
                            // currentOffset still becomes 8.
                            if (dataList.size() < initialPageSize) {
                                if (footView != null) {
                                    footView.setVisibility(View.GONE);
                                }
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
            public void onError(String error) {
                Logger.error(error);
                if (footView != null) {
                    footView.setVisibility(View.GONE);
                }
            }

            @Override
            public void saveJson(String json) {

            }
        });
    }

    @Override
    protected void requestLoadMore() {
        // Prevents paging before the first page has arrived.
        if (currentOffset >= initialPageSize) {
            if (dataList == null) {
                setFootAutoHide(true);
            } else {
                // loadEnabled marks a request in flight. It is cleared only in onError and
                // saveJson, never in onSuccess, so a new request waits for one of those to run.
                if (!loadEnabled) {
                    loadEnabled = true;
                    footAutoHide = false;

                    if (footView != null) {
                        footView.setVisibility(View.VISIBLE);
                    }

                    // Asks for pageSize items starting at currentOffset, for example offset 8 and
                    // 5 items right after the first page.
                    Http.get(apiUrl, ApiParams.pageParams("" + currentOffset, "" + pageSize), new FindTopicListBeanParser(), new Http.ResponseCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            try {
                                FindTopicListBean retData = (FindTopicListBean) obj;
                                if (1 == retData.success && retData.data != null && retData.data.size() > 0) {
                                    // Advances by the requested page size, not by the number of
                                    // items actually returned.
                                    currentOffset += pageSize;

                                    if (dataList != null) {
                                        int index = dataList.size();
                                        dataList.addAll(retData.data);
                                        // The range starts one past the old list size. With 8 rows
                                        // held and 5 returned, the new rows are reported at
                                        // positions 9 through 13.
                                        notifyItemRangeInserted(index + 1, retData.data.size());
                                    }
                                } else {
                                    // An empty page, null data or a success value other than 1 is
                                    // treated as the end of the list.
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
            }
        }
    }

    public void setLoadListener(DismissListener l) {
        loadListener = l;
    }

    /**
     * Caches the four views of item_findtopic_new so that bindDataItem does not look them up on
     * every bind.
     */
    public class FindTopicViewHolder extends BaseRecyclerViewAdapter.ViewHolder {

        private TextView titleView;
        private TextView readCountView;
        private SimpleDraweeView imageView;
        private TextView infoView;

        public FindTopicViewHolder(View root) {
            super(root);
            titleView = (TextView) root.findViewById(R.id.findItemTitle);
            readCountView = (TextView) root.findViewById(R.id.findItemReadCount);
            imageView = (SimpleDraweeView) root.findViewById(R.id.findItemImage);
            infoView = (TextView) root.findViewById(R.id.findItemInfo);
        }
    }

    @Override
    public void onRetry() {
        // Repeats the first request; on success this replaces dataList and sets currentOffset back
        // to initialPageSize.
        loadFirstPage();
    }
}
