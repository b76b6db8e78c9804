/*
 * Lays out hashtag-styled tags in a FlowView, then continues a block of text right after the last
 * tag and puts any remainder in its own multi-line text view. setFlowTags registers a one-shot
 * layout-finished listener, clears the flow and adds one tag for each non-blank comma-separated
 * entry. Once FlowView reports that layout is done, the listener calls addTextView, which depends
 * on the measured free width of the last row. A tap on a tag either opens search or goes to a
 * supplied TextSubmitListener. The shorter overloads default isLimit to true and maxLines to 1.
 */
package com.eldevel.yuntooapk.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.SearchActivity;
import com.eldevel.yuntooapk.base.TextSubmitListener;
import com.eldevel.yuntooapk.utils.StringUtil;
import com.eldevel.yuntooapk.utils.UiUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 包含标签和文本的标签流试布局
 */
public class TagsView_AddText extends FrameLayout {

    private Context context;
    private FlowView flowView;

    public TagsView_AddText(Context context) {
        super(context);
        initView(context);
    }

    public TagsView_AddText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TagsView_AddText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        inflate(context, R.layout.view_tags, this);
        flowView = (FlowView) findViewById(R.id.flowView);
    }


    public void setFlowTags(String tagsStr, String text, TextSubmitListener onClickCallBack) {
        setFlowTags(tagsStr, text, true, onClickCallBack);
    }

    /**
     * 设置流式布局的标签和文本
     * @param tagsStr  标签数组
     * @param text  文本
     * @param isLimit  文本是否需要限制行数
     */
    public void setFlowTags(String tagsStr, String text, boolean isLimit, TextSubmitListener onClickCallBack) {
        setFlowTags(tagsStr, text, isLimit, 1, onClickCallBack);
    }

    /**
     * 设置流式布局的标签和文本
     * @param tagsStr  标签数组
     * @param text  文本
     * @param maxLines  最大行数
     */
    public void setFlowTags(String tagsStr, String text, int maxLines, TextSubmitListener onClickCallBack) {
        setFlowTags(tagsStr, text, true, maxLines, onClickCallBack);
    }

    /**
     * 设置流式布局的标签和文本
     * @param tagsStr  标签数组
     * @param text  文本
     * @param isLimit  文本是否需要限制行数
     * @param maxLines  最大行数
     */
    public void setFlowTags(String tagsStr, final String text, final boolean isLimit, final int maxLines, final TextSubmitListener onClickCallBack) {
        try {
            if (flowView != null) {
                // Set before the children change, so it fires for the layout that follows. It
                // clears itself first, so the text is added only once per setFlowTags call.
                flowView.setOnLastViewFinishListener(new FlowView.OnLastViewFinishListener() {
                    @Override
                    public void onLayoutedFinish() {
                        flowView.setOnLastViewFinishListener(null);
                        addTextView(text, isLimit, maxLines);
                    }
                });

                //将数据处理为数组
                String[] tags = (tagsStr + ",").trim().split(",");

                //重置流试布局
                flowView.removeAllViews();

                //开始添加标签
                for (int i = 0; i < tags.length; i++) {
                    final String key = tags[i].trim();

                    // Blank entries, such as the middle one in "a, ,b", are skipped, so no empty
                    // tag is drawn.
                    if (TextUtils.isEmpty(key) || TextUtils.isEmpty(key.trim())) {
                        continue;
                    }

                    //设置标签样式
                    View childView = UiUtils.inflateView(R.layout.item_tag_bywho);
                    TextView tagView = (TextView) childView.findViewById(R.id.tag_text);
                    // Displayed as "#key " with a trailing space, but both click paths receive the
                    // bare key.
                    tagView.setText("#" + key + " ");

                    // With no callback, a tap opens search for the key. Otherwise the key goes
                    // only to onTextSubmit.
                    if (onClickCallBack == null) {
                        childView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("key", key);
                                params.put("pagerIndex", "0");
                                UiUtils.startActivity(SearchActivity.class, params);
                            }
                        });
                    }else {
                        childView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onClickCallBack.onTextSubmit(key);
                            }
                        });
                    }
                    flowView.addView(childView);
                }


            }
        } catch (Exception e) {
            // A failure partway through leaves whatever views were already added and is only
            // logged.
            e.printStackTrace();
        }
    }

    public FlowView getFlowView() {
        return flowView;
    }

    /**
     * 先添加第一个文本控件，挤在标签后面；
     * 剩余文本添加到第二个文本控件，另起一行显示，isLimit为true时最多显示maxLines行
     * @param text
     * @param isLimit
     * @param maxLines
     */
    public void addTextView(String text, boolean isLimit, int maxLines) {

        // 获取最后一行剩余宽度
        int lastRowSurplusWidth = flowView.getLastRowSurplusWidth();
        // The full inner width of the flow. It caps the second text view so the remainder wraps
        // inside the flow instead of running past it.
        int viewMaxWidth = flowView.getMeasuredWidth() - flowView.getPaddingLeft() - flowView.getPaddingRight();

        //创建的文本二者都要用到，放在方法前面
        int indexOfNewText = 0;
        View newView;

        //第一个文本
        newView = UiUtils.inflateView(R.layout.item_tag_text);
        YT_TextView newTV = (YT_TextView) newView.findViewById(R.id.text);
        // Fits the text into the last row's free width less 2dp. TextUtils.ellipsize returns the
        // text unchanged when it fits, or otherwise a shortened copy ending in an ellipsis.
        String ellipsizeStr = TextUtils.ellipsize(text, newTV.getPaint(), lastRowSurplusWidth - UiUtils.getDimensionOffset(R.dimen.base2dp), TextUtils.TruncateAt.END).toString();
        String textInTV = StringUtil.commonPrefix(ellipsizeStr, text, 1);
        if (!text.equals(textInTV)) {//文本被截断
            textInTV = StringUtil.trimTrailingNonLetters(textInTV);
        }
        // If nothing fits on the last row, no first view is added and indexOfNewText stays 0, so
        // the whole text goes to the second view.
        if (!TextUtils.isEmpty(textInTV)) {
            newTV.setText(textInTV);
            flowView.addView(newView);

            // The remainder starts after the first occurrence of the placed piece. For example,
            // with text "hello world" and "hello" placed, the index is 5 and the remainder is "
            // world".
            indexOfNewText = text.indexOf(textInTV) + textInTV.length();
        }

        String surplusText = null;
        try {
            // If the index falls outside the text, substring throws, and the method logs the error
            // and returns with only the first view added.
            surplusText = text.substring(indexOfNewText);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        //第二个文本
        if (!TextUtils.isEmpty(surplusText)) {
            newView = UiUtils.inflateView(R.layout.item_tag_text_surplus);
            newTV = (YT_TextView) newView.findViewById(R.id.text);
            // Capped at the inner width and allowed to wrap across several lines.
            newTV.setMaxWidth(viewMaxWidth);
            newTV.setSingleLine(false);
            // isLimit false removes the line cap. Through the shorter overloads, the remainder
            // shows at most one line unless maxLines is passed.
            if (isLimit) {
                newTV.setMaxLines(maxLines);
            }else {
                newTV.setMaxLines(Integer.MAX_VALUE);
            }
            newTV.setText(surplusText);
            flowView.addView(newView);
        }
    }
}
