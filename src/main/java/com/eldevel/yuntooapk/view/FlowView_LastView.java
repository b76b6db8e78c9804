/*
 * Places children in left-to-right rows that wrap at the right padding. In onMeasure, the last
 * child is measured again to fill the width its row has left, at exactly that row's height, and a
 * single child spans the full width. onMeasure also caches the last row height, the total height
 * and the last child's final width, then calls the two optional listeners. onLayout places every
 * child at its measured size with the same wrap rule.
 */
package com.eldevel.yuntooapk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FlowView_LastView extends ViewGroup {

    public FlowView_LastView(Context context) {
        super(context);
    }

    public FlowView_LastView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FlowView_LastView(Context context, AttributeSet attrs) {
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
        // Because the last child was stretched to its row's leftover width, it ends at the right
        // padding whenever the view takes the full width of its spec.
        for (int i = 0; i < childCount; i++) {
            final View childView = getChildAt(i);
            final int childWidth = childView.getMeasuredWidth();
            final int childHeight = childView.getMeasuredHeight();
            //如果已经需要换行
            if (childWidth + curLeft > specWidth - getPaddingRight()) {
                //换行后对当前子View进行定位
                curTop += maxHeight;
                // A row's top moves down by the tallest child of the row above, the same height
                // onMeasure added for that row.
                curLeft = 0 + getPaddingLeft();
                //view.layout(l,t,r,b),此处的四个参数是相对父ViewGroup的位置
                childView.layout(curLeft, curTop, curLeft + childWidth, curTop + childHeight);
                //改变curLeft
                curLeft += childWidth;
                //改变当前行最大高度
                maxHeight = childHeight;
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
        final int specWidth = widthSize - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < childCount; i++) {

            View child = getChildAt(i);
            //只有先调用child.measure(int widthMeasureSpec, int heightMeasureSpec)才能获取child的宽高信息
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // A child wider than a full row is measured again at exactly the row width so it
            // cannot overflow.
            if (child.getMeasuredWidth() > specWidth) {
                child.measure(MeasureSpec.makeMeasureSpec(specWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
            // Example with specWidth 300 and children 120x40, 100x50, 50x30: all fit in one row,
            // the last child makes curLineTotalWidth 270 and curLineHeight 50, and totalHeight
            // becomes 50 plus paddings.
            if (curLineTotalWidth + child.getMeasuredWidth() > specWidth) {
                //第curLineNum行总宽超过了规定的总宽度，就需要换行
                lineCount++;
                //记录totalHeight
                totalHeight += curLineHeight;
                //重新开启新行，开始新行的内容测量
                curLineHeight = child.getMeasuredHeight();
                curLineTotalWidth = child.getMeasuredWidth();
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
                // The last child's row is never closed by a later wrap, so its height is added
                // here.
                if (i == childCount - 1) {
                    lineCount++;
                    //不换行，不需要补高
                    totalHeight += curLineHeight;
                }
            }
            // A single child takes the full row width with free height; its height was already
            // counted from the first measure. Otherwise, on the last child with a nonzero row
            // height, the width becomes specWidth minus the other children on its row. In the
            // example above, that is 300 - (270 - 50) = 80, at height 50. A last child that
            // wrapped spans all 300.
            if (childCount == 1) {
                child.measure(MeasureSpec.makeMeasureSpec(specWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            } else if (i == childCount - 1 && curLineHeight != 0) {
                //最后一个View撑满当前行的剩余宽度，高度与行高一致
                child.measure(MeasureSpec.makeMeasureSpec(specWidth - (curLineTotalWidth - child.getMeasuredWidth()), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(curLineHeight, MeasureSpec.EXACTLY));
            }
        }
        lineHeight = curLineHeight;
        firstMeasuredHeight = totalHeight;
        // Needs at least one child, since with none getChildAt(-1) gives null. The stored value is
        // the last child's stretched width, the space it filled in its row.
        lastRowSurplusWidth = getChildAt(childCount - 1).getMeasuredWidth();
        //如果宽度设置失败，请根据实际情况来决定用哪个宽度，
        setMeasuredDimension(resolveSize(widthSize, widthMeasureSpec), resolveSize(totalHeight, heightMeasureSpec));
        // Both listeners fire after the size is set, in this order, on every measure pass.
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

    public void setMaxLinesFlag(int maxLinesFlag) {
        this.maxLinesFlag = maxLinesFlag;
    }

    private int maxLinesFlag = -1;

    public int getLastVisibleViewIndex() {
        return lastVisibleViewIndex;
    }

    private int lastVisibleViewIndex = -1;
}
