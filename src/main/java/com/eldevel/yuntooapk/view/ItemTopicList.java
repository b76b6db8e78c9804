/*
 * Shows home-page topics in a horizontal list and widens the view as topics are added. The adapter
 * is given dataEntityList once in initView, and setData appends to that same list before notifying
 * the adapter.
 */
package com.eldevel.yuntooapk.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.adapter.ChoiceRecommentTopicListAdapter;
import com.eldevel.yuntooapk.bean.HomeListBeanV2;
import com.eldevel.yuntooapk.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class ItemTopicList extends FrameLayout {
    private RecyclerView topicRecycler;
    private Context context;
    private ChoiceRecommentTopicListAdapter topicListAdapter;
    private List<HomeListBeanV2.DataEntity> dataEntityList;
    /**
     * Width in dp given to each topic when the view's width is set.
     */
    private final int ITEM_WIDTH = 20;

    public ItemTopicList(Context context) {
        super(context);
        initView(context);
    }

    public ItemTopicList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ItemTopicList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        inflate(context, R.layout.item_topic_recyclerview, this);
        topicRecycler = (RecyclerView) findViewById(R.id.topic_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        topicRecycler.setLayoutManager(layoutManager);
        //设置dataEntityList
        dataEntityList = new ArrayList<>();
        topicListAdapter = new ChoiceRecommentTopicListAdapter(dataEntityList);
        topicRecycler.setAdapter(topicListAdapter);
    }

    public void setData(List<HomeListBeanV2.DataEntity> list) {
        if (list == null || list.size() == 0 || dataEntityList == null) {
            //数据大小为0或空 不加载
            return;
        }
        //填充数据
        dataEntityList.addAll(list);
        //设置宽度
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null) {
            // For example, 5 topics give a width of 5 * dp2px(20). This is only set if the view
            // already has layout params.
            layoutParams.width = dataEntityList.size() * UiUtils.dp2px(ITEM_WIDTH);
        }
        topicListAdapter.notifyDataSetChanged();
    }
}
