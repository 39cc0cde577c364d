/*
 * Image view that forces a square size. In portrait both sides take the measured width; in
 * landscape both take the measured height.
 */
package com.dev.tripexpensemanager.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {
    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override public void onMeasure(int widthMeasureSpec, int
            heightMeasureSpec) {
        // super.onMeasure must run first so getMeasuredWidth and getMeasuredHeight hold values.
        // For example, a portrait measure of 300 by 500 becomes 300 by 300.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth;
        int measuredHeight;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            measuredWidth = getMeasuredWidth();
            measuredHeight = getMeasuredWidth();
        } else {
            measuredWidth = getMeasuredHeight();
            measuredHeight = getMeasuredHeight();
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
