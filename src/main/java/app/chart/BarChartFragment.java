/*
 * Builds a bar chart of expense values passed in as fragment arguments, drawing bars from largest
 * to smallest with each label kept beside its own value. onCreateView reads the parallel label and
 * value lists, inflates the layout and configures the chart. It then sorts a copy of the values in
 * descending order and rebuilds the label list in that same order, before handing both to the
 * chart as one data set.
 */
package app.chart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ColorTemplate;

import com.dev.tripexpensemanager.R;
import com.github.mikephil.charting.charts.BarChart;

import java.util.ArrayList;
import java.util.Collections;

public class BarChartFragment extends Fragment {
    public ArrayList<String> labels = new ArrayList<>();
    public ArrayList<Float> values = new ArrayList<>();
    public BarChart barChart;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        // Without a parent container, no view is inflated and no chart is built.
        if (container == null) {
            return null;
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            labels = bundle.getStringArrayList("TEXT");
            values = (ArrayList<Float>) bundle.getSerializable("VALUES");
        }
        View view = inflater.inflate(R.layout.fragment_bar_chart, container, false);
        barChart = view.findViewById(R.id.barChart);
        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(true);
        barChart.setPinchZoom(false);
        barChart.setDrawGridBackground(false);
        ArrayList<Float> unsortedValues = new ArrayList<>(values);
        ArrayList<String> unsortedLabels = new ArrayList<>(labels);
        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<Float> rangeValues = new ArrayList<>(unsortedValues);
        Collections.sort(rangeValues);
        Collections.reverse(rangeValues);
        ArrayList<BarEntry> yVals = new ArrayList<>();
        // Order entries by descending value, keeping each label paired with its value
        for (int i = 0; i < rangeValues.size(); i++) {
            // indexOf finds the first remaining equal value, and removing it from both working
            // lists keeps later duplicates matched to the next label. For example, values [5, 20,
            // 10] with labels [A, B, C] yield labels [B, C, A] at x positions 0, 1, 2.
            int index = unsortedValues.indexOf(rangeValues.get(i));
            unsortedValues.remove(index);
            String label = unsortedLabels.get(index);
            unsortedLabels.remove(index);
            xVals.add(label);
            // The entry's x index is the loop position, which matches the slot of its label in
            // xVals.
            yVals.add(new BarEntry(rangeValues.get(i), i));
        }
        ArrayList barDataSets = new ArrayList<>();
        BarDataSet set1 = new BarDataSet(yVals, getString(R.string.strExpenses));
        set1.setColors(ColorTemplate.COLORFUL_COLORS);
        barDataSets.add(set1);
        BarData data = new BarData(xVals, barDataSets);
        data.setValueTextSize(10f);
        barChart.invalidate();
        barChart.setData(data);
        barChart.setDescription("");
        return view;
    }
}
