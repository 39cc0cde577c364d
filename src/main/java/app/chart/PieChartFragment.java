package app.chart;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import b.n.d.m;

import c.g.a.a.e.h;
import c.g.a.a.e.j;
import c.g.a.a.e.k;
import c.g.a.a.k.a_2;

import com.dev.tripexpensemanager.R;
import com.github.mikephil.charting.charts.PieChart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class PieChartFragment extends m {
    public ArrayList<String> labels = new ArrayList<>();
    public ArrayList<Float> values = new ArrayList<>();
    public PieChart pieChart;
    public String totalExpense = "";

    @Override
    public View a0(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        // Without a parent container no chart view is built.
        if (container == null) {
            return null;
        }
        Bundle bundle = m_2;
        // The arguments need "TEXT" and "VALUES"; a missing key leaves a list null and the copies
        // below fail. "TOTAL_EXPENSE" becomes the centre text.
        if (bundle != null) {
            labels = bundle.getStringArrayList("TEXT");
            values = (ArrayList<Float>) bundle.getSerializable("VALUES");
            totalExpense = bundle.getString("TOTAL_EXPENSE");
        }
        View view = inflater.inflate(R.layout.fragment_pie_chart, container, false);
        pieChart = (PieChart) view.findViewById(R.id.pieChart);
        pieChart.setDescription("");
        pieChart.setHoleRadius(58f);
        pieChart.setTransparentCircleRadius(61f);
        pieChart.setDrawCenterText(true);
        pieChart.setCenterText(totalExpense);
        pieChart.setRotationAngle(0f);
        pieChart.setRotationEnabled(false);
        pieChart.setHighlightPerTapEnabled(false);
        ArrayList<h> yVals = new ArrayList<h>();
        ArrayList<Float> unsortedValues = new ArrayList<Float>(values);
        ArrayList<String> unsortedLabels = new ArrayList<String>(labels);
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Float> rangeValues = new ArrayList<Float>(unsortedValues);
        Collections.sort(rangeValues);
        Collections.reverse(rangeValues);
        // Order entries by descending value, keeping each label paired with its value
        for (int i = 0; i < rangeValues.size(); i++) {
            // The first equal value wins, so equal amounts keep their input order and each label
            // stays with its own value.
            int index = unsortedValues.indexOf(rangeValues.get(i));
            unsortedValues.remove(index);
            String label = unsortedLabels.get(index);
            unsortedLabels.remove(index);
            xVals.add(label);
            // Index i ties each slice to the label at the same position in xVals.
            yVals.add(new h(rangeValues.get(i), i));
        }
        k dataSet = new k(yVals, "");
        dataSet.p = 3f;
        dataSet.q = c.g.a.a.k.g_2.d(5f);
        // Slices take colours in this order: four library palettes, then one extra blue.
        ArrayList<Integer> colors = new ArrayList<Integer>();
        for (int c : a_2.b)
            colors.add(c);
        for (int c : a_2.d)
            colors.add(c);
        for (int c : a_2.a)
            colors.add(c);
        for (int c : a_2.c)
            colors.add(c);
        colors.add(Color.rgb(51, 181, 229));
        dataSet.a = colors;
        j data = new j(xVals, dataSet);
        data.f(11f);
        // The white resource colour is applied to every data set in the chart data.
        int color = b.i.e.a_2.b(x0(), R.color.colorWhite);
        Iterator iterator = data.m.iterator();
        while (iterator.hasNext()) {
            ((c.g.a.a.e.g_2) iterator.next()).k = color;
        }
        pieChart.setData(data);
        return view;
    }
}
