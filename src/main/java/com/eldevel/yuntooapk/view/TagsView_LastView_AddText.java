/*
 * Places tags ahead of the preserved last child of a FlowView_LastView and, once layout finishes,
 * fills the rest of the last tag row with text. The remaining text is split into one text view per
 * full row, and every view is inserted before that last child. setFlowTags sets a one-shot layout
 * listener and rebuilds the tags, and the listener then calls addTextView with the text. Tapping a
 * tag opens search for its bare text.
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
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.StringUtil;
import com.eldevel.yuntooapk.utils.UiUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 包含标签和文本的标签流试布局
 */
public class TagsView_LastView_AddText extends FrameLayout {

    private Context context;
    private FlowView_LastView flowView;

    public TagsView_LastView_AddText(Context context) {
        super(context);
        initView(context);
    }

    public TagsView_LastView_AddText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TagsView_LastView_AddText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        inflate(context, R.layout.view_tags_lastview, this);
        flowView = (FlowView_LastView) findViewById(R.id.flowView);
    }

    /**
     * 设置流式布局的标签和文本
     * @param tagsStr  标签数组
     * @param text  文本
     */
    public void setFlowTags(String tagsStr, final String text) {
        try {
            if (flowView != null) {
                // Cleared on its first call, so addTextView runs once per setFlowTags call.
                flowView.setOnLastViewFinishListener(new FlowView_LastView.OnLastViewFinishListener() {
                    @Override
                    public void onLayoutedFinish() {
                        flowView.setOnLastViewFinishListener(null);
                        addTextView(text);
                    }
                });

                //将数据处理为数组
                String[] tags = (tagsStr + ",").trim().split(",");

                //重置流试布局，保留尾部控件
                View lastView = flowView.getChildAt(flowView.getChildCount() - 1);
                flowView.removeAllViews();
                // Re-adding the saved child keeps it last. An empty flow makes addView(null)
                // throw, which the catch logs.
                flowView.addView(lastView);

                //开始添加标签
                for (int i = 0; i < tags.length; i++) {
                    // Blank entries are not skipped here, and the tag text is shown without the
                    // "#" prefix.
                    final String key = tags[i].trim();

                    //设置标签样式
                    View childView = UiUtils.inflateView(R.layout.item_tag_bywho);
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
            e.printStackTrace();
        }
    }

    public FlowView_LastView getFlowView() {
        return flowView;
    }

    /**
     * 先用文本填满最后一行的剩余宽度，剩余文本逐行添加到尾部控件之前
     * @param text
     */
    public void addTextView(String text) {

        // 获取最后一行剩余宽度
        int lastRowSurplusWidth = flowView.getLastRowSurplusWidth();
        // Each full row of text gets the flow's inner width less 10dp. The first piece gets the
        // last row's free width less 12dp.
        int viewMaxWidth = flowView.getMeasuredWidth() - flowView.getPaddingLeft() - flowView.getPaddingRight() - UiUtils.getDimensionOffset(R.dimen.base10dp);

        //创建的文本二者都要用到，放在方法前面
        int indexOfNewText = 0;
        View newView;

        //第一个文本控件
        newView = UiUtils.inflateView(R.layout.item_tag_text);
        TextView newTV = (TextView) newView.findViewById(R.id.text);
        String ellipsizeStr = TextUtils.ellipsize(text, newTV.getPaint(), lastRowSurplusWidth - UiUtils.getDimensionOffset(R.dimen.base12dp), TextUtils.TruncateAt.END).toString();
        String textInTV = StringUtil.commonPrefix(ellipsizeStr, text, 1);
        if (!text.equals(textInTV)) {//文本被截断
            textInTV = StringUtil.trimTrailingNonLetters(textInTV);
        }
        // When nothing fits beside the tags, indexOfNewText stays 0 and the loop starts from the
        // whole text.
        if (!TextUtils.isEmpty(textInTV)) {
            newTV.setText(textInTV);
            // 插入到尾部控件之前
            flowView.addView(newView, flowView.getChildCount() - 1);

            // Uses the piece's length rather than indexOf, so the cut relies on the piece being a
            // prefix of the text.
            indexOfNewText = textInTV.length();
        }

        // Each pass cuts off what was already placed and fills one full row with the next piece.
        // The loop ends once nothing remains or no piece fits a row.
        while (true) {//第二个文本控件及剩余文本控件
            try {
                // text is replaced by its remainder on each pass, so indexOfNewText is relative to
                // the current remainder. For example, with "abcdefgh", placing "abc" and then
                // "defg" leaves "h" for the next pass.
                text = text.substring(indexOfNewText);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            if (TextUtils.isEmpty(text)) break;

            newView = UiUtils.inflateView(R.layout.item_tag_text);
            newTV = (TextView) newView.findViewById(R.id.text);
            ellipsizeStr = TextUtils.ellipsize(text, newTV.getPaint(), viewMaxWidth, TextUtils.TruncateAt.END).toString();
            textInTV = StringUtil.commonPrefix(ellipsizeStr, text, 1);
            if (!text.equals(textInTV)) {//文本被截断
                textInTV = StringUtil.trimTrailingNonLetters(textInTV);
            }
            if (TextUtils.isEmpty(textInTV)) break;

            Logger.debug(textInTV);
            newTV.setText(textInTV);
            // 插入到尾部控件之前
            flowView.addView(newView, flowView.getChildCount() - 1);

            // Only this row's length is stored, ready for the next pass to trim from the shortened
            // text.
            indexOfNewText = textInTV.length();
        }
    }
}
