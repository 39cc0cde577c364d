// Stands in for MPAndroidChart 2.x (v2.1.6): Chart, the base chart view; it keeps its data and
// description and redraws when given new data.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;

public abstract class Chart<T extends ChartData<?>> extends View {
    protected T mData;
    protected String mDescription = "Description";
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public void setDescription(String desc) {
        mDescription = desc == null ? "" : desc;
    }

    /** Draws "No chart data available." when there is no data, else the description. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.rgb(247, 189, 51));
        mPaint.setTextSize(14f * getResources().getDisplayMetrics().density);
        if (mData == null) {
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        // Once there is data, this stub draws only the description, whereas MPAndroidChart also
        // draws the chart's bars or slices.
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(mDescription, getWidth() - 4f, getHeight() - 4f, mPaint);
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
