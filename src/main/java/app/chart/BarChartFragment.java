package app.chart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import b.n.d.m;

import c.g.a.a.e.b_2;
import c.g.a.a.e.c_2;
import c.g.a.a.e.f_2;
import c.g.a.a.e.g_2;

import com.dev.tripexpensemanager.R;
import com.github.mikephil.charting.charts.BarChart;

import java.util.ArrayList;
import java.util.Collections;

public class BarChartFragment extends m {
    public ArrayList<String> labels = new ArrayList<>();
    public ArrayList<Float> values = new ArrayList<>();
    public BarChart barChart;

    @Override
    public View a0(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        // Without a parent container no chart view is built.
        if (container == null) {
            return null;
        }
        Bundle bundle = m_2;
        // The arguments must hold both "TEXT" and "VALUES"; a missing key leaves a list null and
        // the copies below fail.
        if (bundle != null) {
            labels = bundle.getStringArrayList("TEXT");
            values = (ArrayList<Float>) bundle.getSerializable("VALUES");
        }
        View view = inflater.inflate(R.layout.fragment_bar_chart, container, false);
        barChart = (BarChart) view.findViewById(R.id.barChart);
        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(true);
        barChart.setPinchZoom(false);
        barChart.setDrawGridBackground(false);
        // These copies let the loop remove matched items while the fragment's own lists stay as
        // they are.
        ArrayList<Float> unsortedValues = new ArrayList<>(values);
        ArrayList<String> unsortedLabels = new ArrayList<>(labels);
        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<Float> rangeValues = new ArrayList<>(unsortedValues);
        Collections.sort(rangeValues);
        Collections.reverse(rangeValues);
        ArrayList<c_2> yVals = new ArrayList<>();
        // Order entries by descending value, keeping each label paired with its value
        for (int i = 0; i < rangeValues.size(); i++) {
            // indexOf takes the first equal value, so ties keep their input order. For example,
            // values [5, 9, 5] with labels [A, B, C] become B 9, A 5, C 5. There must be at least
            // as many labels as values.
            int index = unsortedValues.indexOf(rangeValues.get(i));
            unsortedValues.remove(index);
            String label = unsortedLabels.get(index);
            unsortedLabels.remove(index);
            xVals.add(label);
            // Entry position i matches the label's index in xVals.
            yVals.add(new c_2(rangeValues.get(i), i));
        }
        ArrayList barDataSets = new ArrayList<>();
        g_2 set1 = new b_2(yVals, K(R.string.strExpenses));
        set1.a = c.g.a.a.k.a_2.a(c.g.a.a.k.a_2.d);
        barDataSets.add(set1);
        f_2<b_2> data = new c.g.a.a.e.a_2(xVals, barDataSets);
        data.f(10f);
        barChart.invalidate();
        barChart.setData(data);
        barChart.setDescription("");
        return view;
    }
}
