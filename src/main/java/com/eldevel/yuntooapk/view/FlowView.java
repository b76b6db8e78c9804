/*
 * Places children left to right and starts a new row when the next child would pass the right
 * padding. onMeasure sizes every child and sums the row heights into the view's height. It caches
 * the last row's height, the total height and the width left over in the last row, then fires two
 * optional listeners. onLayout applies the same wrap rule to place children at their measured
 * sizes and records the last child that fits within maxLinesFlag rows. reset empties the view and
 * measures it again.
 */
package com.eldevel.yuntooapk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FlowView extends ViewGroup {

    public FlowView(Context context) {
        super(context);
    }

    public FlowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        int curHeight, curLeft, curTop, maxHeight;
        //获取ViewGroup的宽度
        final int specWidth = getMeasuredWidth();
        //先初始化第一个View的位置信息
        curHeight = 0 + getPaddingTop();
        int paddingLeft = 0 + getPaddingLeft();
        curLeft = paddingLeft;
        curTop = curHeight;
        maxHeight = 0;
        // Default when no row limit is reached: every child counts as visible. It is recomputed on
        // each layout, so it is -1 until the first layout pass.
        lastVisibleViewIndex = childCount - 1;
        int validLineFlag = 0;
        for (int i = 0; i < childCount; i++) {
            final View childView = getChildAt(i);
            final int childWidth = childView.getMeasuredWidth();
            final int childHeight = childView.getMeasuredHeight();
            //如果已经需要换行
            if (childWidth + curLeft > specWidth - getPaddingRight()) {
                //换行后对当前子View进行定位
                curTop += maxHeight;
                // A new row starts at the left padding, one previous-row height lower; this wrap
                // test agrees with onMeasure, whose specWidth already excludes both paddings.
                curLeft = 0 + getPaddingLeft();
                //view.layout(l,t,r,b),此处的四个参数是相对父ViewGroup的位置
                childView.layout(curLeft, curTop, curLeft + childWidth, curTop + childHeight);
                //改变curLeft
                curLeft += childWidth;
                //改变当前行最大高度
                maxHeight = childHeight;
                // validLineFlag counts wraps, which equals the number of finished rows. Example:
                // maxLinesFlag 2 with rows [0,1], [2,3], [4]: the wrap at child 2 makes it 1, the
                // wrap at child 4 makes it 2, so lastVisibleViewIndex becomes 3, the end of row
                // two.
                validLineFlag++;
                if (maxLinesFlag > 0 && maxLinesFlag == validLineFlag) {
                    // The flag stays set, so every layout records the cut again. Children past the
                    // cut are still laid out.
                    lastVisibleViewIndex = i - 1;
                }
            } else {
                //对当前子View进行定位
                childView.layout(curLeft, curTop, curLeft + childWidth, curTop + childHeight);
                //改变curLeft
                curLeft += childWidth;
                //改变当前行最大高度
                maxHeight = maxHeight > childHeight ? maxHeight : childHeight;

            }


        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //必须先测量子View才能获取其宽高信息
        getChildCount();
        final int childCount = getChildCount();
        int lineCount = 0;
        // Paddings are counted from the start so that totalHeight is the whole view height.
        int totalHeight = 0 + getPaddingTop() + getPaddingBottom();

        int curLineTotalWidth = 0;
        int curLineHeight = 0;
        final int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        // Width left for children; a row wraps when its summed child widths would exceed it.
        final int specWidth = widthSize - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            //只有先调用child.measure(int widthMeasureSpec, int heightMeasureSpec)才能获取child的宽高信息
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // A child wider than a full row is measured again at exactly the row width, so it
            // fills a row instead of overflowing.
            if (child.getMeasuredWidth() > specWidth) {
                child.measure(MeasureSpec.makeMeasureSpec(specWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
            // Example with specWidth 300 and children 120x40, 120x50, 100x30: the first two share
            // a row of width 240 and height 50. The third wraps, which adds 50, and as the last
            // child it adds its own 30. That gives totalHeight 80 plus paddings and
            // lastRowSurplusWidth 200.
            if (curLineTotalWidth + child.getMeasuredWidth() > specWidth) {
                //第curLineNum行总宽超过了规定的总宽度，就需要换行
                lineCount++;
                //记录totalHeight
                totalHeight += curLineHeight;
                //重新开启新行，开始新行的内容测量
                curLineHeight = child.getMeasuredHeight();
                curLineTotalWidth = child.getMeasuredWidth();
                // No later wrap closes the last child's row, so its height is added here; with no
                // children the loop never runs and the height is just the paddings.
                if (i == childCount - 1) {
                    lineCount++;
                    //需要换行，需要补高一次
                    totalHeight += curLineHeight;
                }

            } else {
                //该行继续添加当前View
                curLineTotalWidth += child.getMeasuredWidth();
                //记录每一行最高的那个
                curLineHeight = curLineHeight > child.getMeasuredHeight() ? curLineHeight : child.getMeasuredHeight();
                if (i == childCount - 1) {
                    lineCount++;
                    //不换行，不需要补高
                    totalHeight += curLineHeight;
                }
            }
        }
        // The getters return these values until the next measure pass.
        lineHeight = curLineHeight;
        firstMeasuredHeight = totalHeight;
        lastRowSurplusWidth = specWidth - curLineTotalWidth;
        //如果宽度设置失败，请根据实际情况来决定用哪个宽度，
        setMeasuredDimension(resolveSize(widthSize, widthMeasureSpec), resolveSize(totalHeight, heightMeasureSpec));
        // Both listeners fire after the size is set, in this order, on every measure pass, so they
        // can fire more than once per layout.
        if (onLastViewFinishListener != null) {
            onLastViewFinishListener.onLayoutedFinish();
        }
        if (onMeasuredFinishListener != null) {
            onMeasuredFinishListener.onMeasuredFinish();
        }
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public int getFirstMeasuredHeight() {
        return firstMeasuredHeight;
    }

    public void reset() {
        removeAllViews();
        firstMeasuredHeight = 0;
        lineHeight = 0;
        lastRowSurplusWidth = 0;
        // measure(0, 0) passes a zero-size UNSPECIFIED spec. With no children, it sets
        // firstMeasuredHeight to the vertical padding and lastRowSurplusWidth to minus the
        // horizontal padding, and it fires both listeners.
        measure(0, 0);
    }

    private int lineHeight = 0;
    private int firstMeasuredHeight = 0;
    private OnMeasuredFinishListener onMeasuredFinishListener;

    private int lastRowSurplusWidth;

    public int getLastRowSurplusWidth() {
        return lastRowSurplusWidth;
    }

    public void setOnMeasuredFinishListener(OnMeasuredFinishListener onMeasuredFinishListener) {
        this.onMeasuredFinishListener = onMeasuredFinishListener;
    }

    public OnMeasuredFinishListener getOnMeasuredFinishListener() {
        return onMeasuredFinishListener;
    }

    public interface OnMeasuredFinishListener {
        public void onMeasuredFinish();
    }

    private OnLastViewFinishListener onLastViewFinishListener;

    public void setOnLastViewFinishListener(OnLastViewFinishListener onLastViewFinishListener) {
        this.onLastViewFinishListener = onLastViewFinishListener;
    }

    public interface OnLastViewFinishListener {
        public void onLayoutedFinish();
    }

    /**
     * Number of rows onLayout counts as visible; 0 or less, such as the default -1, sets no limit.
     */
    public void setMaxLinesFlag(int maxLinesFlag) {
        this.maxLinesFlag = maxLinesFlag;
    }

    private int maxLinesFlag = -1;

    public int getLastVisibleViewIndex() {
        return lastVisibleViewIndex;
    }

    private int lastVisibleViewIndex = -1;
}
