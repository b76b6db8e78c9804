/*
 * Keeps the existing last child of a FlowView_LastView at the end of the flow while replacing
 * every tag before it. setFlowTags saves that child, clears the flow, re-adds the child and
 * inserts each comma-separated entry as a pink tag just ahead of it. Tapping a tag opens search
 * for its text. setMaxLines reads the flow's measurements at the moment it is called, so it has an
 * effect only after the flow has been measured.
 */
package com.eldevel.yuntooapk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.SearchActivity;
import com.eldevel.yuntooapk.utils.UiUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 尾部保留一个控件的标签流试布局
 */
public class TagsView_LastView extends FrameLayout {

    private Context context;
    private FlowView_LastView flowView;

    public TagsView_LastView(Context context) {
        super(context);
        initView(context);
    }

    public TagsView_LastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TagsView_LastView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        inflate(context, R.layout.view_tags_lastview, this);
        flowView = (FlowView_LastView) findViewById(R.id.flowView);
    }

    /**
     * 设置最大行数，超过行数，设置控件高度
     */
    public void setMaxLines(final int maxLines) {
        // Uses whatever measurements exist at call time. A line height of 0 skips the change. For
        // example, with maxLines 3, a line height of 30 and content of 120, the height becomes 90
        // plus this view's padding.
        int lineHeight = flowView.getLineHeight();
        int contentHeight = flowView.getMeasuredHeight() - flowView.getPaddingTop() - flowView.getPaddingBottom();
        if (lineHeight != 0 && contentHeight > maxLines * lineHeight) {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            int paddingHeight = getPaddingBottom() + getPaddingTop();
            layoutParams.height = maxLines * lineHeight + paddingHeight;
            setLayoutParams(layoutParams);
        }
    }

    public void setFlowTags(String tagsStr) {
        try {
            if (flowView != null) {

                //将数据处理为数组
                String[] tags = (tagsStr + ",").trim().split(",");

                //重置流试布局，保留尾部控件
                View lastView = flowView.getChildAt(flowView.getChildCount() - 1);
                // The saved child survives because it is re-added right after clearing, so
                // repeated calls keep the same child last. With no children, getChildAt(-1)
                // returns null and addView(null) throws, and the catch below logs the error.
                flowView.removeAllViews();
                flowView.addView(lastView);

                //开始添加标签
                for (int i = 0; i < tags.length; i++) {
                    // Empty entries are not skipped, so "a,,b" adds a blank tag. An empty tagsStr
                    // adds none because of the appended comma.
                    final String key = tags[i].trim();

                    //设置标签样式
                    View childView = UiUtils.inflateView(R.layout.item_tag_pink);
                    TextView tagView = (TextView) childView.findViewById(R.id.tag_text);
                    tagView.setText(key);
                    childView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("key", key);
                            params.put("pagerIndex", "0");
                            UiUtils.startActivity(SearchActivity.class, params);
                        }
                    });
                    // 插入到尾部控件之前
                    flowView.addView(childView, flowView.getChildCount() - 1);
                }
            }
        } catch (Exception e) {
            // A failure partway through leaves the views already added in place and is only
            // logged.
            e.printStackTrace();
        }
    }

}
