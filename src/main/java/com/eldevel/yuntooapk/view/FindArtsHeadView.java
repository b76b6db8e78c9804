/*
 * Shows a grid of tag cells from a gallery tag-list endpoint and reports the chosen tag's name
 * through a StringCallback2. The listener constructor first fills listData from JSON cached in
 * preferences. It then sends a request whose successful reply replaces listData, refreshes the
 * grid and announces a tag, and whose raw JSON is written back to the same preference key.
 * initView inflates the layout and connects the grid to an inner adapter that builds one
 * selectable text cell per tag. A tap updates currentItem, redraws the selection and notifies the
 * listener.
 */
package com.eldevel.yuntooapk.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.google.gson.Gson;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.fragment.mainfragment.FindFragment;
import com.eldevel.yuntooapk.base.StringCallback2;
import com.eldevel.yuntooapk.bean.FindArtsHeadGridListBean;
import com.eldevel.yuntooapk.bean.parser.FindArtsHeadListBeanParser;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.StringCodec;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.utils.request.ApiParams;

import java.util.List;

public class FindArtsHeadView extends FrameLayout {

    private final String requestFindArtsHeadListUrl = AppConfig.BASE_URL + "v2/gallery/tag_list/";

    private GridView mItemFindArtsHeadGridView;
    private List<FindArtsHeadGridListBean.DataEntity> listData;

    /**
     * tag_name of the selected cell as stored in listData, before the urlDecode used for display;
     * null or empty means the first cell counts as selected.
     */
    private String currentItem;
    /**
     * Used by taps in initView; requestData reports through the listener passed to it instead.
     */
    private StringCallback2 onGridItemClickListener;

    private Context context;
    private FindArtsHeadAdapter findArtsHeadAdapter;

    public FindArtsHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * These constructors only build the view and load nothing, so the grid has zero cells until
     * requestData fills listData.
     */
    public FindArtsHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FindArtsHeadView(Context context, StringCallback2 onGridItemClickListener) {
        super(context);
        this.onGridItemClickListener = onGridItemClickListener;
        // JSON from the last successful fetch; an empty string means nothing is cached yet.
        String saveJson = AppUtils.getPrefs().getString("CACHE_FIND_ARTS_HEAD_LIST", "");
        if (!TextUtils.isEmpty(saveJson)) {
            try {
                FindArtsHeadGridListBean resultBean = new Gson().fromJson(saveJson, FindArtsHeadGridListBean.class);
                if (1 == resultBean.success) {
                    listData = resultBean.data;
                    // findArtsHeadAdapter is still null here because initView runs below, so no
                    // refresh happens; the adapter created there reads listData directly.
                    if (listData != null && findArtsHeadAdapter != null) {
                        findArtsHeadAdapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Sent before initView: a reply handled while the adapter is still null updates listData
        // but skips both the refresh and the listener call.
        requestData(onGridItemClickListener);
        initView(context);
    }

    public void requestData(final StringCallback2 onGridItemClickListener) {
        Http.get(requestFindArtsHeadListUrl, ApiParams.commonParams(), new FindArtsHeadListBeanParser(), new Http.ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                try {
                    // A response of any other type fails the cast and is caught by the outer
                    // catch.
                    FindArtsHeadGridListBean resultBean = (FindArtsHeadGridListBean) response;
                    if (1 == resultBean.success) {
                        listData = resultBean.data;
                        if (listData != null && findArtsHeadAdapter != null) {
                            findArtsHeadAdapter.notifyDataSetChanged();
                            if (onGridItemClickListener != null) {
                                // Re-announces the tag already picked so the listener stays on it
                                // after a refresh; with no pick yet, the first tag is announced,
                                // and an empty list makes get(0) throw into the outer catch.
                                if (!TextUtils.isEmpty(currentItem)) {
                                    try {
                                        onGridItemClickListener.onValue(currentItem);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    onGridItemClickListener.onValue(listData.get(0).tag_name);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMsg) {
                Logger.error(errorMsg);
            }

            @Override
            public void saveJson(String json) {
                // Stores the raw reply for the constructor's next cache read; commit writes
                // synchronously and its result is ignored.
                AppUtils.getPrefs()
                        .edit()
                        .putString("CACHE_FIND_ARTS_HEAD_LIST", json)
                        .commit();
            }
        });
    }

    public void setOnGridItemClickListener(StringCallback2 onGridItemClickListener) {
        this.onGridItemClickListener = onGridItemClickListener;
    }

    private void initView(Context context) {
        this.context = context;
        // Inflates into this FrameLayout, so the layout's root becomes its child.
        View.inflate(context, R.layout.item_findarts_head_new, this);

        mItemFindArtsHeadGridView = (GridView) findViewById(R.id.itemFindArtsHeadGridView);

        // Created once; it reads listData on every getCount and getView, so replacing listData and
        // calling notifyDataSetChanged is enough to redraw.
        if (findArtsHeadAdapter == null) {
            findArtsHeadAdapter = new FindArtsHeadAdapter();
        }
        mItemFindArtsHeadGridView.setAdapter(findArtsHeadAdapter);

        mItemFindArtsHeadGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Tapping the selected tag again does nothing. A new tag is marked on the tapped
                // cell at once, then notifyDataSetChanged rebuilds every cell so that only the new
                // one stays selected.
                if (!listData.get(position).tag_name.equals(currentItem)) {
                    ((SelectStateTextView) view).setTVSelected(true);
                    currentItem = listData.get(position).tag_name;
                    findArtsHeadAdapter.notifyDataSetChanged();

                    try {
                        // Static call into FindFragment; an exception from it is caught so the
                        // selection still reaches the listener.
                        FindFragment.resetTitleAlpha();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (onGridItemClickListener != null) {
                        onGridItemClickListener.onValue(listData.get(position).tag_name);
                    }
                }
            }
        });
    }

    /**
     * Position of the last cell that getView drew as selected; -1 until one has been drawn.
     */
    private int currentSelectIndex = -1;
    private class FindArtsHeadAdapter extends BaseAdapter {

        private AbsListView.LayoutParams layoutParams;

        @Override
        public int getCount() {
            return listData == null ? 0 : listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is built on each call and convertView is ignored, so each refresh
            // recreates every cell.
            SelectStateTextView holder = new SelectStateTextView(UiUtils.getContext());
            // Two rows fill the grid: with a grid measured 200 px tall and base24dp resolving to
            // 48 px, each cell is (200 - 48) / 2 = 76 px high.
            holder.setLayoutParams(new AbsListView.LayoutParams(mItemFindArtsHeadGridView.getColumnWidth(),
                    (mItemFindArtsHeadGridView.getMeasuredHeight() - UiUtils.getDimensionOffset(R.dimen.base24dp)) / 2)); // 高度是 父控件高度减去间距后除以2的结果

            holder.setTVText(StringCodec.urlDecode(listData.get(position).tag_name));
            // With no tap yet, the first cell is shown selected, the same tag requestData
            // announces in that case.
            if (TextUtils.isEmpty(currentItem)) {
                if (position == 0) {
                    holder.setTVSelected(true);
                    currentSelectIndex = 0;
                } else {
                    holder.setTVSelected(false);
                }
            } else {
                if (TextUtils.equals(listData.get(position).tag_name, currentItem)) {
                    holder.setTVSelected(true);
                    currentSelectIndex = position;
                } else {
                    holder.setTVSelected(false);
                }
            }
            return holder;
        }
    }

}
