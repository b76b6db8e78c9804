/*
 * Opens a search overlay over the top activity that lists hot search tags and starts the search
 * screen with a chosen or typed keyword. showSearchPopView creates the view and window on first
 * use, then calls initView on every show. initView clears the field, wires the buttons and editor,
 * and fills the tag list from the preferences cache. It also requests a fresh list and attaches a
 * new adapter. The editor, click and network callbacks share the list data, adapter and widget
 * fields, and every search dismisses the window.
 */
package com.eldevel.yuntooapk.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.SearchActivity;
import com.eldevel.yuntooapk.base.BaseActivity;
import com.eldevel.yuntooapk.bean.SearchPlanListBean;
import com.eldevel.yuntooapk.bean.parser.SearchPlanBeanParser;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.StringCodec;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.utils.request.ApiParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Full-screen search popup. All state is static, so one window and one set of views are reused
 * across calls. The window is built with the application context, as SharePopView's is.
 */
public class SearchPopView {

    private static PopupWindow searchWindow;

    private static View searchView;
    private static ImageView mSearchButton;
    private static ImageView mSearchClose;
    /**
     * Hot tags shown by the list. It is replaced with a new ArrayList on each initView and filled
     * first from the cache, then from the server. The adapter and the item-click handler read it
     * at call time.
     */
    private static List<SearchPlanListBean.DataEntity> listData;
    private static ListView mSearchList;
    private static EditText mPopwSearchText;
    /**
     * The adapter currently set on mSearchList. Cache loading and the network callback refresh the
     * list through it.
     */
    private static BaseAdapter preListAdapter;
    private static final String requestPlanDatalistUrl = AppConfig.BASE_URL + "api/search/hot/";

    /**
     * 展示搜索 Window
     */
    public static void showSearchPopView() {
        // The outer catch discards every failure, including a top activity that is not a
        // BaseActivity, and in that case the window does not appear.
        try {
            if (searchView == null) {
                searchView = UiUtils.inflateView(R.layout.popw_search);
            }
            if (searchWindow == null) {
                // With a background drawable set, outside touches dismiss the window, and focus
                // lets the EditText take keyboard input.
                searchWindow = new PopupWindow(UiUtils.getContext());
                searchWindow.setOutsideTouchable(true);
                searchWindow.setFocusable(true);
                searchWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
                searchWindow.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
                searchWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                searchWindow.setContentView(searchView);
            }
            try {
                // initView runs on every show, not only the first, so each opening starts with an
                // empty field and a newly requested tag list.
                initView(searchView);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Anchored to the top activity's content view. Because the window is full width and
            // height, BOTTOM gravity places it over the whole screen.
            searchWindow.showAtLocation(((BaseActivity) UiUtils.getTopActivity()).getContentView(), Gravity.BOTTOM, 0, 0);
        } catch (Exception e) {
        }
    }

    /**
     * Each call sets new listeners and a new adapter on the same views, replacing those from the
     * previous showing.
     */
    private static void initView(View contentView) {
        if (listData != null) {
            listData.clear();
        }
        mPopwSearchText = (EditText) contentView.findViewById(R.id.popwSearchText);
        mPopwSearchText.requestFocus(); //取得焦点
        mPopwSearchText.setText("");//清空内容
        mSearchButton = (ImageView) contentView.findViewById(R.id.searchButton);
        // Keeps the soft keyboard up while the window is shown.
        searchWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setClickListener(mSearchButton);
        mSearchClose = (ImageView) contentView.findViewById(R.id.searchClose);
        setClickListener(mSearchClose);
        mSearchList = (ListView) contentView.findViewById(R.id.searchList);

        mPopwSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the keyboard's search action starts a search, and blank or whitespace-only
                // input is ignored. Returning false leaves the default editor handling in place.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    if (mPopwSearchText != null) {
                        String key = mPopwSearchText.getText().toString().trim();
                        if (!TextUtils.isEmpty(key)) {
                            search(key);
                        }
                    }
                }
                return false;
            }
        });
        mSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (listData != null) {

                    // Tag names are stored URL-encoded, so they are decoded before use, giving the
                    // same text the row displays.
                    search(StringCodec.urlDecode(listData.get(i).tag_name));

                }
            }
        });

        // A new list is created here. The click handler above and the adapter below read the field
        // when they run, so both see this list.
        listData = new ArrayList<>();
        // Cached JSON from an earlier fetch fills the list right away. A parse failure leaves it
        // empty until the request returns.
        String cacheString = AppUtils.getPrefs().getString("CACHE_FIND_SEARCH_LIST", "");
        if (!TextUtils.isEmpty(cacheString)) {
            try {
                Gson gson = new Gson();
                SearchPlanListBean searchPlanListBean = gson.fromJson(cacheString, SearchPlanListBean.class);
                listData.clear();
                listData.addAll(searchPlanListBean.data);
                if (preListAdapter != null) {
                    preListAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // When the response arrives, the list is refilled in place and the adapter held in
        // preListAdapter is told to redraw.
        Http.get(requestPlanDatalistUrl, ApiParams.commonParams(),
                new SearchPlanBeanParser(),
                new Http.ResponseCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        try {
                            SearchPlanListBean dataModel = (SearchPlanListBean) data;
                            listData.clear();
                            listData.addAll(dataModel.data);
                            if (preListAdapter != null) {
                                preListAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String message) {
                    }

                    @Override
                    public void saveJson(String json) {
                        // Stores the raw JSON handed over by Http under the key read above, for
                        // the next opening.
                        AppUtils.getPrefs().edit().putString("CACHE_FIND_SEARCH_LIST", json).commit();
                    }
                });
        // Assigning preListAdapter inline keeps the field pointing at the adapter that is actually
        // on the list.
        mSearchList.setAdapter(preListAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return listData == null ? 0 : listData.size();
            }

            @Override
            public Object getItem(int i) {
                return listData.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                ListViewHolder viewHolder;
                // Recycled rows reuse the TextView lookup stored in their tag instead of searching
                // the layout again.
                if (view == null) {
                    viewHolder = new ListViewHolder();
                    view = UiUtils.inflateView(R.layout.item_text);
                    viewHolder.textView = (TextView) view.findViewById(R.id.text);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ListViewHolder) view.getTag();
                }
                viewHolder.textView.setText(StringCodec.urlDecode(listData.get(i).tag_name));
                return view;
            }

            class ListViewHolder {
                public TextView textView;
            }
        });
    }

    /**
     * One listener type serves both buttons by switching on the clicked view's id. Other ids do
     * nothing.
     */
    private static void setClickListener(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.searchButton:
                        if (mPopwSearchText != null) {
                            String key = mPopwSearchText.getText().toString().trim();
                            if (!TextUtils.isEmpty(key)) {
                                search(key);
                            }
                        }
                        break;
                    case R.id.searchClose:
                        closeWindow();
                        break;
                }
            }
        });
    }


    /**
     * Does nothing when the window was never built or is already hidden.
     */
    public static void closeWindow() {
        if (searchWindow != null) {
            if (searchWindow.isShowing()) {
                searchWindow.dismiss();
            }
        }
    }

    /**
     * Passes the keyword to SearchActivity as the "key" entry, then dismisses the overlay.
     */
    private static void search(String tag) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", tag);
        UiUtils.startActivity(SearchActivity.class, params);
        closeWindow();
    }
}
