/*
 * Fills a FlowView with one pink tag view per comma-separated entry and can cap its visible height
 * at a number of rows. setFlowTags resets the flow and adds a clickable tag for each entry, and
 * tapping a tag opens the search screen with that tag as key. setMaxLines registers a listener
 * that runs after FlowView reports that measuring is done. It then shrinks this frame to whole
 * lines plus its own padding.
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

public class TagsView extends FrameLayout {

    private Context context;
    private FlowView flowView;
    public TagsView(Context context) {
        super(context);
        initView(context);
    }

    public TagsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TagsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        inflate(context,R.layout.view_tags, this);
        flowView = (FlowView) findViewById(R.id.flowView);

    }

    /**
     * 设置最大行数，超过行数，设置控件高度
     */
    public void setMaxLines(final int maxLines) {
        // The check is deferred to this listener because the line height and measured height are
        // read only after FlowView has measured.
        flowView.setOnMeasuredFinishListener(new FlowView.OnMeasuredFinishListener() {
            @Override
            public void onMeasuredFinish() {
                    int lineHeight = flowView.getLineHeight();
                    int contentHeight = flowView.getMeasuredHeight() - flowView.getPaddingTop() - flowView.getPaddingBottom();
                    // With maxLines 2, a line height of 40 and content of 130, 130 > 80, so the
                    // height becomes 80 plus this view's top and bottom padding. Content of 80 or
                    // less, or a line height of 0, leaves the height unchanged.
                    if (lineHeight != 0 && contentHeight > maxLines * lineHeight) {
                        ViewGroup.LayoutParams layoutParams = getLayoutParams();
                        int paddingHeight = getPaddingBottom() + getPaddingTop();
                        layoutParams.height = maxLines * lineHeight + paddingHeight;
                        setLayoutParams(layoutParams);
                    }
            }
        });
    }


    public void setFlowTags(String tagsStr) {
        try {
            if (flowView != null) {

                //将数据处理为数组
                String[] tags = (tagsStr + ",").trim().split(",");

                //重置流试布局
                flowView.reset();
                // Because a comma is appended before splitting, an empty tagsStr yields no tags
                // rather than one blank tag. "a,,b" still yields a blank middle tag, and a null
                // tagsStr becomes the single tag "null".
                for (int i = 0; i < tags.length; i++) {
                    final String key = tags[i].trim();

                    //设置标签样式
                    View childView = UiUtils.inflateView(R.layout.item_tag_pink);
                    TextView tagView = (TextView) childView.findViewById(R.id.tag_text);
                    tagView.setText(key);
                    // key is a fresh final local on each iteration, so each tag searches for its
                    // own text, with pagerIndex "0".
                    childView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("key", key);
                            params.put("pagerIndex", "0");
                            UiUtils.startActivity(SearchActivity.class, params);
                        }
                    });
                    flowView.addView(childView);
                }
            }
        } catch (Exception e) {
            // A failure partway through leaves the tags already added in place and is only logged.
            e.printStackTrace();
        }
    }

    public FlowView getFlowView() {
        return flowView;
    }
}
