// Stands in for MPAndroidChart 2.x (v2.1.6): PieChart; keeps the settings that change its drawing
// and draws the slices, the hole and the centre text plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.List;

public class PieChart extends Chart<PieData> {
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private boolean drawCenterText = true;
    private CharSequence centerText = "";
    private float rotationAngle = 270f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    /**
     * Ignored here; in the library, false stops the user from turning the pie by touch.
     */
    public void setRotationEnabled(boolean enabled) {
    }

    /**
     * Ignored here; in the library, false stops a tap from highlighting a slice.
     */
    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getDataSetCount() == 0) {
            return;
        }
        PieDataSet set = mData.getDataSet();
        List<Entry> entries = set.getYVals();
        float total = 0f;
        for (Entry e : entries) {
            total += Math.abs(e.getVal());
        }
        float radius = Math.min(getWidth(), getHeight()) / 2f - dp(set.getSelectionShift());
        if (radius <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        RectF box = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(dp(set.getValueTextSize()));
        float angle = rotationAngle;
        for (int i = 0; total > 0 && i < entries.size(); i++) {
            float sweep = 360f * Math.abs(entries.get(i).getVal()) / total;
            mPaint.setColor(set.getColor(i));
            canvas.drawArc(box, angle + set.getSliceSpace() / 2f, Math.max(0f, sweep - set.getSliceSpace()), true, mPaint);
            double mid = Math.toRadians(angle + sweep / 2f);
            float textRadius = radius * (1f + holeRadius / 100f) / 2f;
            mPaint.setColor(set.getValueTextColor());
            canvas.drawText(String.valueOf(entries.get(i).getVal()),
                    cx + (float) (textRadius * Math.cos(mid)), cy + (float) (textRadius * Math.sin(mid)), mPaint);
            angle += sweep;
        }
        mPaint.setColor(Color.argb(100, 255, 255, 255));
        canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, mPaint);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius * holeRadius / 100f, mPaint);
        if (drawCenterText) {
            mPaint.setColor(Color.BLACK);
            mPaint.setTextSize(dp(12f));
            String[] lines = centerText.toString().split("\n");
            float y = cy - (lines.length - 1) * mPaint.getTextSize() / 2f;
            for (String line : lines) {
                canvas.drawText(line, cx, y, mPaint);
                y += mPaint.getTextSize();
            }
        }
    }
}
