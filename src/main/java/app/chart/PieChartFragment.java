/*
 * Builds a pie chart of expense shares from fragment arguments and shows the total expense text in
 * the chart's centre hole. onCreateView reads the label list, the value list and the total string,
 * then configures a chart that does not rotate and ignores taps for highlighting. It orders slices
 * by descending value while keeping each label paired with its value, as BarChartFragment does. A
 * combined color list drawn from several library templates is applied before the data is set.
 */
package app.chart;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import com.dev.tripexpensemanager.R;
import com.github.mikephil.charting.charts.PieChart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class PieChartFragment extends Fragment {
    public ArrayList<String> labels = new ArrayList<>();
    public ArrayList<Float> values = new ArrayList<>();
    public PieChart pieChart;
    /**
     * Defaults to empty, so the centre shows no text when no arguments were supplied.
     */
    public String totalExpense = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            labels = bundle.getStringArrayList("TEXT");
            values = (ArrayList<Float>) bundle.getSerializable("VALUES");
            totalExpense = bundle.getString("TOTAL_EXPENSE");
        }
        View view = inflater.inflate(R.layout.fragment_pie_chart, container, false);
        pieChart = view.findViewById(R.id.pieChart);
        pieChart.setDescription("");
        // Both radii are percentages of the pie radius, so the transparent ring extends 3 points
        // beyond the 58 percent hole.
        pieChart.setHoleRadius(58f);
        pieChart.setTransparentCircleRadius(61f);
        pieChart.setDrawCenterText(true);
        pieChart.setCenterText(totalExpense);
        pieChart.setRotationAngle(0f);
        pieChart.setRotationEnabled(false);
        pieChart.setHighlightPerTapEnabled(false);
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        ArrayList<Float> unsortedValues = new ArrayList<Float>(values);
        ArrayList<String> unsortedLabels = new ArrayList<String>(labels);
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Float> rangeValues = new ArrayList<Float>(unsortedValues);
        Collections.sort(rangeValues);
        Collections.reverse(rangeValues);
        // Order entries by descending value, keeping each label paired with its value
        for (int i = 0; i < rangeValues.size(); i++) {
            // Removing the matched value and label on each pass means equal values each claim a
            // different label. For example, values [3, 3] with labels [X, Y] give slices X then Y.
            int index = unsortedValues.indexOf(rangeValues.get(i));
            unsortedValues.remove(index);
            String label = unsortedLabels.get(index);
            unsortedLabels.remove(index);
            xVals.add(label);
            yVals.add(new Entry(rangeValues.get(i), i));
        }
        PieDataSet dataSet = new PieDataSet(yVals, "");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);
        // Slices take colors from this list by index and wrap around once a chart has more slices
        // than colors.
        ArrayList<Integer> colors = new ArrayList<Integer>();
        for (int c : ColorTemplate.JOYFUL_COLORS)
            colors.add(c);
        for (int c : ColorTemplate.COLORFUL_COLORS)
            colors.add(c);
        for (int c : ColorTemplate.LIBERTY_COLORS)
            colors.add(c);
        for (int c : ColorTemplate.PASTEL_COLORS)
            colors.add(c);
        colors.add(Color.rgb(51, 181, 229));
        dataSet.setColors(colors);
        PieData data = new PieData(xVals, dataSet);
        data.setValueTextSize(11f);
        data.setValueTextColor(ContextCompat.getColor(requireContext(), R.color.colorWhite));
        pieChart.setData(data);
        return view;
    }
}
