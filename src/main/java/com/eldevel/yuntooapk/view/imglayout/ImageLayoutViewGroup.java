/*
 * Places one child per image of an ImgBean. setImgBean computes the slot rectangles once and
 * requests layout. onMeasure sizes each child to exactly its slot and the group to the total
 * height of the rows, and onLayout puts each child at its slot shifted by the padding.
 */
package com.eldevel.yuntooapk.view.imglayout;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows an image group: child i (one view per image, added in order after setImgBean) gets
 * exactly the slot ImageLayoutUtils gives image i.
 */
public class ImageLayoutViewGroup extends ViewGroup {
    private ImgBean imgBean;
    private Rect[] slots = new Rect[0];

    public ImageLayoutViewGroup(Context context) {
        super(context);
    }

    public ImageLayoutViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Slots are computed from ImageLayoutUtils.maxWidth as it stands, so ImageLayoutUtils.setData
     * must have set it before this call.
     */
    public void setImgBean(ImgBean imgBean) {
        this.imgBean = imgBean;
        this.slots = ImageLayoutUtils.getSlots(imgBean);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With maxWidth 1080 and two TYPE_1_2 images of ratio 1, both slots are 540 × 540 in one
        // row, so height is 540.
        int height = imgBean == null ? 0 : ImageLayoutUtils.getMaxCustom(imgBean);
        setMeasuredDimension(getDefaultSize(ImageLayoutUtils.maxWidth, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (i < slots.length) {
                child.measure(MeasureSpec.makeMeasureSpec(slots[i].width(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(slots[i].height(), MeasureSpec.EXACTLY));
            } else {
                // Children past the image count are measured 0 × 0, and onLayout never places
                // them.
                child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount() && i < slots.length; i++) {
            Rect slot = slots[i];
            getChildAt(i).layout(getPaddingLeft() + slot.left, getPaddingTop() + slot.top,
                    getPaddingLeft() + slot.right, getPaddingTop() + slot.bottom);
        }
    }
}
