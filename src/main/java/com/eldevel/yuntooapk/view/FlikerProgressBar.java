/*
 * Draws everything in onDraw from two pieces of state, progress and finished: an outlined pill,
 * the same pill filled but clipped to the progress width, and a centred label. setProgress and
 * finishLoad only store the value and invalidate.
 */
package com.eldevel.yuntooapk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.utils.UiUtils;

/**
 * The download bar of the update dialog: a rounded bar filled to the progress (0..100) with the
 * percentage in its middle, and "下载完成" once finishLoad is called.
 */
public class FlikerProgressBar extends View {
    private static final int MAX_PROGRESS = 100;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();
    private Rect textBounds = new Rect();
    private int progress;
    private boolean finished;
    private int barColor;

    public FlikerProgressBar(Context context) {
        this(context, null);
    }

    public FlikerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        barColor = UiUtils.getColor2(R.color.colorSun);
        // 14sp converted to pixels using the font scale.
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setProgress(int progress) {
        // Clamped to 0..100; finished is not reset, so after finishLoad the label stays "下载完成".
        this.progress = Math.max(0, Math.min(progress, MAX_PROGRESS));
        invalidate();
    }

    public void finishLoad() {
        progress = MAX_PROGRESS;
        finished = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = UiUtils.dp2px(1);
        float radius = getHeight() / 2f;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(barColor);
        // Inset by half the stroke so the outline is not cut off at the view's edge.
        rect.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        canvas.drawRoundRect(rect, radius, radius, paint);

        paint.setStyle(Paint.Style.FILL);
        canvas.save();
        // The fill is clipped rather than resized, so its left end stays rounded: at width 600 and
        // progress 40, the first 240 pixels show.
        canvas.clipRect(0, 0, getWidth() * progress / (float) MAX_PROGRESS, getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);
        canvas.restore();

        String text = finished ? "下载完成" : progress + "%";
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // From 50 on, the fill reaches the centre where the label sits, so the label turns white
        // against it.
        paint.setColor(progress >= 50 ? 0xFFFFFFFF : barColor);
        // textBounds.left and textBounds.bottom correct for the glyphs' offset from the drawing
        // origin and the baseline, which centres the visible text.
        canvas.drawText(text, (getWidth() - textBounds.width()) / 2f - textBounds.left,
                (getHeight() + textBounds.height()) / 2f - textBounds.bottom, paint);
    }
}
