// Stands in for MPAndroidChart 2.x (v2.1.6): BarChart; keeps the settings that change its drawing
// and draws one bar per entry with its value and x label plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class BarChart extends Chart<BarData> {
    private boolean drawBarShadow = true;
    private boolean drawValueAboveBar = true;
    private boolean drawGridBackground = true;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    /**
     * Ignored here; in the library, true makes a pinch scale both axes together.
     */
    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /**
     * Draws no axes or legend, both of which the library's BarChart draws by default.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null) {
            super.onDraw(canvas);
            return;
        }
        if (drawGridBackground) {
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        }
        super.onDraw(canvas);
        List<String> xVals = mData.getXVals();
        int count = xVals.size();
        float max = 0f;
        for (BarDataSet set : mData.getDataSets()) {
            for (BarEntry e : set.getYVals()) {
                max = Math.max(max, e.getVal());
                count = Math.max(count, e.getXIndex() + 1);
            }
        }
        if (count == 0) {
            return;
        }
        float labelSpace = dp(16f);
        float top = dp(20f);
        float bottom = getHeight() - labelSpace;
        float slot = getWidth() / (float) count;
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (BarDataSet set : mData.getDataSets()) {
            mPaint.setTextSize(dp(set.getValueTextSize()));
            for (BarEntry e : set.getYVals()) {
                float left = e.getXIndex() * slot + slot * 0.1f;
                float right = (e.getXIndex() + 1) * slot - slot * 0.1f;
                float barTop = max > 0 ? bottom - (bottom - top) * e.getVal() / max : bottom;
                if (drawBarShadow) {
                    mPaint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(left, top, right, bottom, mPaint);
                }
                mPaint.setColor(set.getColor(e.getXIndex()));
                canvas.drawRect(left, barTop, right, bottom, mPaint);
                mPaint.setColor(set.getValueTextColor());
                float textY = drawValueAboveBar ? barTop - dp(2f) : barTop + mPaint.getTextSize();
                canvas.drawText(String.valueOf(e.getVal()), (left + right) / 2f, textY, mPaint);
            }
        }
        mPaint.setColor(Color.BLACK);
        mPaint.setTextSize(dp(10f));
        for (int i = 0; i < xVals.size(); i++) {
            canvas.drawText(xVals.get(i), i * slot + slot / 2f, getHeight() - dp(4f), mPaint);
        }
    }
}
