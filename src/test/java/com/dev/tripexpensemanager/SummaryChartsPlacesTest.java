/*
 * Tests the summary table, the charts and the places-to-visit list of one trip. The @Before method
 * seeds a trip with Ann (admin, deposit 100), Bob (deposit 50) and three expenses. Each test opens
 * its screen from that trip's dashboard through openFromDashboard. Results are read back from view
 * text, chart data and the database helper. The last test holds an AsyncTask reload in a queue to
 * check a tap made before the reload reaches the list.
 */
package com.dev.tripexpensemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.export.TripDatabaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SummaryChartsPlacesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TripDatabaseHelper db;
    private int tripId;

    /**
     * Dinner 60 and Room 90 are shared by both, and Taxi 30 by Bob alone. Ann pays Dinner and
     * Taxi; Bob pays Room. The trip is found again by its created timestamp "1001", and person ids
     * are joined with commas to form the shared-by field.
     */
    @Before
    public void tripOfTwoSharingExpenses() throws Exception {
        AppStart.launch();
        db = new TripDatabaseHelper(app);
        db.insertTrip("Goa", "", "2024-03-01", "2024-03-10", "$", "US Dollar", "", "500", "1001", 0);
        tripId = db.findTripIdByCreatedTimeStamp("1001");
        db.insertPerson("Ann", "100", 1, tripId);
        db.insertPerson("Bob", "50", 0, tripId);
        String ann = String.valueOf(db.findPersonIdByName(tripId, "Ann")), bob = String.valueOf(db.findPersonIdByName(tripId, "Bob"));
        db.insertExpense("60", "Dinner", "2024-03-02", ann + "," + bob, ann, db.findCategoryIdByName("Food"), tripId);
        db.insertExpense("90", "Room", "2024-03-02", ann + "," + bob, bob, db.findCategoryIdByName("Hotel"), tripId);
        db.insertExpense("30", "Taxi", "2024-03-03", bob, ann, db.findCategoryIdByName("Transport"), tripId);
    }

    /**
     * Taps the first trip card on the main screen, starts the dashboard, taps the given tile and
     * returns the screen that tile starts.
     */
    private Activity openFromDashboard(int tile) throws Exception {
        Activity main = AppStart.launch();
        ((GridView) main.findViewById(R.id.gridViewTripList)).getChildAt(0).findViewById(R.id.cardView1).performClick();
        Activity dashboard = AppStart.start(shadowOf(main).getNextStartedActivity());
        dashboard.findViewById(tile).performClick();
        return AppStart.start(shadowOf(dashboard).getNextStartedActivity());
    }

    /**
     * Collects the textView1 text of every child row of a column layout, header and total rows
     * included.
     */
    private static List<String> column(Activity activity, int id) {
        LinearLayout layout = activity.findViewById(id);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            texts.add(((TextView) layout.getChildAt(i).findViewById(R.id.textView1)).getText().toString());
        }
        return texts;
    }

    /**
     * Renders the first data set as "label=value" pairs, where each entry's x index picks its
     * label from the chart's x values.
     */
    private static String chart(ChartData<?> data) {
        StringBuilder text = new StringBuilder();
        for (Entry entry : data.getDataSets().get(0).getYVals()) {
            text.append(data.getXVals().get(entry.getXIndex())).append('=').append(entry.getVal()).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    public void summaryShowsEachPersonsBalanceAndSharesAsImage() throws Exception {
        Activity summary = openFromDashboard(R.id.layExpenseReport);

        // Spent is what each person paid: Ann 60 + 30 = 90, Bob 90. Shares split shared costs
        // evenly: Ann 30 + 45 = 75, Bob 30 + 45 + 30 = 105. Bob's due fits deposit plus spent
        // minus share (50 + 90 − 105 = +35), and Ann, the admin, shows the opposite figure.
        assertEquals(Arrays.asList("Person", "Ann Admin", "Bob", "Total"), column(summary, R.id.layPersons));
        assertEquals(Arrays.asList("Spent", "$90", "$90", "$180"), column(summary, R.id.laySpent));
        assertEquals(Arrays.asList("Deposit", "$100", "$50", ""), column(summary, R.id.layDeposit));
        assertEquals(Arrays.asList("Expense by person", "$75", "$105", ""), column(summary, R.id.layShareBy));
        assertEquals(Arrays.asList("Due or refund", "-$35", "+$35", ""), column(summary, R.id.layDue));

        // Sharing sends a JPEG through the app's content provider URI, backed by a file in the
        // external files dir. The decoded file has the same width and height as layToExport, so
        // the whole report view is captured.
        shadowOf(summary).clickMenuItem(R.id.actionShare);
        Intent share = shadowOf(summary).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.dev.tripexpensemanager.provider/external_files/" + stream.getLastPathSegment(), stream.toString());
        Bitmap image = BitmapFactory.decodeFile(new File(app.getExternalFilesDir(null), stream.getLastPathSegment()).getPath());
        View report = summary.findViewById(R.id.layToExport);
        assertEquals(report.getWidth(), image.getWidth());
        assertEquals(report.getHeight(), image.getHeight());
    }

    @Test
    public void chartsSumPerCategoryAndPerPersonOrDateAsTheSpinnerSays() throws Exception {
        Activity charts = openFromDashboard(R.id.layCharts);
        PieChart pie = charts.findViewById(R.id.pieChart);
        // Slices are per category, largest first: Hotel 90, Food 60, Transport 30, with their sum
        // of 180 in the centre text.
        assertEquals("Hotel=90.0 Food=60.0 Transport=30.0", chart(pie.getData()));
        assertEquals("Total expense\n$180", pie.getCenterText());

        Spinner spinner = ((TripExpensesChartsActivity) charts).spinner;
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // a picked item is laid out before listeners hear of it, as on a device
        try {
            // Option 1 sums by payer (Ann 60 + 30 = 90, Bob 90). Option 2 sums by date (2 Mar: 60
            // + 90 = 150, 3 Mar: 30).
            spinner.setSelection(1);
            AppStart.settle();
            assertEquals("Ann=90.0 Bob=90.0", chart(((BarChart) charts.findViewById(R.id.barChart)).getData()));
            spinner.setSelection(2);
            AppStart.settle();
            assertEquals("02 Mar 2024=150.0 03 Mar 2024=30.0", chart(((BarChart) charts.findViewById(R.id.barChart)).getData()));
        } finally {
            // Cleared in finally, so the real-selection mode does not carry into later tests.
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    @Test
    public void placeIsAddedMarkedDoneAndDeleted() throws Exception {
        Activity places = openFromDashboard(R.id.layPlacesToVisit);
        // Adding a place through the dialog stores exactly one row with its text and shows the
        // list panel.
        places.findViewById(R.id.fabAddPlacesToVisit).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.editTextPlaceName)).setText("Fort Aguada");
        add.findViewById(R.id.textViewOK).performClick();
        AppStart.settle();

        Cursor place = db.queryPlacesToVisitByTrip(tripId);
        assertEquals(1, place.getCount());
        place.moveToFirst();
        assertEquals("Fort Aguada", place.getString(place.getColumnIndex("Places_To_Visit_Text")));
        place.close();
        ListView list = places.findViewById(R.id.listViewPlacesToVisit);
        View row = list.getChildAt(0);
        assertEquals(View.VISIBLE, places.findViewById(R.id.layListView).getVisibility());

        // Tapping the row sets the completed flag to 1 and ticks its checkbox.
        list.performItemClick(row, 0, 0);
        AppStart.settle();
        place = db.queryPlacesToVisitByTrip(tripId);
        place.moveToFirst();
        assertEquals(1, place.getInt(place.getColumnIndex("Places_To_Visit_Completed_Flag")));
        place.close();
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.checkBoxPlaceName)).isChecked());

        // The row menu opens as a popup. Its ListView is searched out of the popup content and the
        // item titled Delete is clicked. The confirm dialog's positive button then deletes the
        // place, and the empty-list message appears.
        list.getChildAt(0).findViewById(R.id.imageViewMenu).performClick();
        AppStart.settle();
        ListView menu = findList(shadowOf(app).getLatestPopupWindow().getContentView());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if ("Delete".contentEquals(((MenuItem) menu.getAdapter().getItem(i)).getTitle())) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
            }
        }
        AppStart.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();

        place = db.queryPlacesToVisitByTrip(tripId);
        assertEquals(0, place.getCount());
        place.close();
        assertEquals(View.VISIBLE, places.findViewById(R.id.textViewNoPlacesAdded).getVisibility());
    }

    @Test
    public void placeTappedWhileTheListReloadsIsMarkedDone() throws Exception {
        // Fort Aguada is the only place when the screen opens, so it is row 0 at the moment of the
        // tap.
        db.insertPlaceToVisit("Fort Aguada", 0, tripId, 0);
        Activity places = openFromDashboard(R.id.layPlacesToVisit);
        List<Runnable> loads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loads::add); // the reload waits in the pool
        places.findViewById(R.id.fabAddPlacesToVisit).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.editTextPlaceName)).setText("Baga Beach");
        // Saving Baga Beach queues a reload, and the tap on row 0 happens before that reload runs.
        add.findViewById(R.id.textViewOK).performClick();
        ListView list = places.findViewById(R.id.listViewPlacesToVisit);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Running the queued loads and settling delivers the reload, and Baga Beach now sorts
        // first. The tick must stay on Fort Aguada, the place row 0 showed when it was tapped.
        loads.forEach(Runnable::run);
        AppStart.settle();

        CheckBox first = list.getAdapter().getView(0, null, list).findViewById(R.id.checkBoxPlaceName);
        CheckBox second = list.getAdapter().getView(1, null, list).findViewById(R.id.checkBoxPlaceName);
        assertEquals("Baga Beach false|Fort Aguada true", first.getText() + " " + first.isChecked() + "|" + second.getText() + " " + second.isChecked());
    }

    /**
     * Depth-first search: returns the view itself if it is a ListView, else the first ListView
     * among its descendants, or null when there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }
}
