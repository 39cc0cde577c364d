// Stands in for MPAndroidChart 2.x (v2.1.6): BarEntry, one bar's value at an x index.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
