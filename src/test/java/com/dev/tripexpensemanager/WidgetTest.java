/*
 * Robolectric tests for the large home-screen widget. Setup launches the app, stores trips Goa and
 * Rome with Ann and Bob in each, gives only Rome two expenses, and creates one widget. The helpers
 * answer the trip-choice dialog, which saves the pick under a per-widget preference, and read the
 * views last sent to the widget. The tests then follow a list row into the expense editor, switch
 * trips from the widget, and check that a boot broadcast redraws it, idling the main looper after
 * each click or broadcast.
 */
package com.dev.tripexpensemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import app.export.ExportUtils;
import app.export.TripDatabaseHelper;
import app.model.Expense;

import com.dev.tripexpensemanager.widget_large.MyWidgetProviderLarge;
import com.dev.tripexpensemanager.widget_large.WidgetConfigurationActivity;
import com.dev.tripexpensemanager.widget_large.WidgetService;
import com.dev.tripexpensemanager.widget_large.WidgetTripSelectionActivity;
import com.google.gson.Gson;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric's shadow of the widget manager. createWidget makes a widget for the given
     * provider and layout, and getViewFor builds a view from the RemoteViews last sent for that
     * id.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    private TripDatabaseHelper db;
    private int goa, rome, bob, widgetId;

    @Before
    public void tripsAndWidget() throws Exception {
        AppStart.launch();
        db = new TripDatabaseHelper(app);
        // The stamps must differ, since addTrip finds each new trip's id again by its stamp.
        goa = addTrip("Goa", "1001");
        rome = addTrip("Rome", "1002");
        int ann = db.findPersonIdByName(rome, "Ann");
        bob = db.findPersonIdByName(rome, "Bob");
        // Lunch ($25, shared by Ann and Bob, paid by Bob) and Room ($80, Ann alone) both go to
        // Rome, so Goa has no expenses; the empty-list checks later depend on this.
        db.insertExpense("25", "Lunch", "2024-03-05", ann + "," + bob, String.valueOf(bob), db.findCategoryIdByName("Food"), rome);
        db.insertExpense("80", "Room", "2024-03-06", String.valueOf(ann), String.valueOf(ann), db.findCategoryIdByName("Hotel"), rome);
        widgetId = widgets.createWidget(MyWidgetProviderLarge.class, R.layout.widget_layout_large);
    }

    /**
     * Adds a trip dated 1 to 10 March 2024 in "$", looks up its id by the stamp, adds Ann and Bob
     * to it and returns the id.
     */
    private int addTrip(String name, String stamp) {
        db.insertTrip(name, "", "2024-03-01", "2024-03-10", "$", "US Dollar", "", "500", stamp, 0);
        int tripId = db.findTripIdByCreatedTimeStamp(stamp);
        db.insertPerson("Ann", "0", 1, tripId);
        db.insertPerson("Bob", "0", 0, tripId);
        return tripId;
    }

    /**
     * Ticks the radio button at index and presses Save. The tests treat index 0 as Goa and index 1
     * as Rome, the order in which the trips were added.
     */
    private Activity pickTrip(Intent intent, int index) throws Exception {
        Activity activity = AppStart.start(intent);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioGroup) dialog.findViewById(R.id.checkBoxGroup)).getChildAt(index).performClick();
        dialog.findViewById(R.id.textViewSave).performClick();
        // Runs what Save posted to the main looper before the caller checks the widget.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Activity configure(int index) throws Exception {
        // The configuration activity takes the widget id from EXTRA_APPWIDGET_ID, as a launcher
        // passes it.
        return pickTrip(new Intent(app, WidgetConfigurationActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId), index);
    }

    private String widgetText(int id) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(id)).getText().toString();
    }

    @Test
    public void configurationSavesPickedTripAndWidgetShowsIt() throws Exception {
        Activity config = configure(1);

        // The key is the widget id followed by "pref_widget_trip_id", so each widget keeps its own
        // trip; -1 would mean nothing was saved.
        assertEquals(rome, ExportUtils.getIntPreference(app, widgetId + "pref_widget_trip_id", -1));
        // The platform keeps a newly placed widget only if its configuration activity returns
        // RESULT_OK with the widget id.
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(widgetId, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(config.isFinishing());
        assertEquals("Rome", widgetText(R.id.textViewTitleTag));
        // Stored as 2024-03-01 and 2024-03-10, the dates are shown as day, short month and year,
        // joined by " - ".
        assertEquals("01 Mar 2024 - 10 Mar 2024", widgetText(R.id.textViewDates));
        assertEquals(View.GONE, widgets.getViewFor(widgetId).findViewById(R.id.textViewNoTasksFound).getVisibility());
    }

    @Test
    public void expenseRowOpensEditorThroughActionReceiver() throws Exception {
        configure(1);
        Intent serviceIntent = new Intent(app, WidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // No widget host runs here, so the test builds WidgetService itself and asks it for the
        // factory.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(WidgetService.class, serviceIntent).create().get().onGetViewFactory(serviceIntent);
        factory.onCreate();
        // Called in the order a host uses before reading rows; the count of 2 is Lunch and Room.
        factory.onDataSetChanged();
        assertEquals(2, factory.getCount());

        ListView list = widgets.getViewFor(widgetId).findViewById(R.id.listView1);
        // Plays the part of the host's adapter by applying each RemoteViews row from the factory
        // to a real view.
        list.setAdapter(new BaseAdapter() {
            public int getCount() { return factory.getCount(); }
            public Object getItem(int i) { return null; }
            public long getItemId(int i) { return factory.getItemId(i); }
            public View getView(int i, View convertView, ViewGroup parent) {
                RemoteViews row = factory.getViewAt(i);
                row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD); // as the host's list adapter marks rows
                return row.apply(parent.getContext(), parent);
            }
        });
        // Without measuring and laying out the list, no child rows exist and getChildAt(0) would
        // be null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(0);
        assertEquals("Lunch", ((TextView) row.findViewById(R.id.textViewWidgetDescription)).getText().toString());
        // The trip's currency symbol is put in front of the amount: "$" with 25 gives "$25".
        assertEquals("$25", ((TextView) row.findViewById(R.id.textViewWidgetAmount)).getText().toString());
        assertEquals("Bob", ((TextView) row.findViewById(R.id.textViewWidgetPaidBy)).getText().toString());
        // Idling lets whatever the click sent be handled, so the editor's start is recorded before
        // getNextStartedActivity reads it.
        list.performItemClick(row, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(TripExpensesEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(rome, edit.getIntExtra("TRIP_ID", -1));
        // The expense travels as JSON under EXPENSE_DATA, with its date already in the on-screen
        // form.
        assertEquals("05 Mar 2024", new Gson().fromJson(edit.getStringExtra("EXPENSE_DATA"), Expense.class).date);
        Activity editor = AppStart.start(edit);
        assertEquals("Lunch", ((TextView) editor.findViewById(R.id.editTextDescription)).getText().toString());
        assertEquals("05 Mar 2024", ((TextView) editor.findViewById(R.id.textViewTransactionDate)).getText().toString());
        // Lunch was shared by both people on the trip, and the editor shows that as "All".
        assertEquals("All", ((TextView) editor.findViewById(R.id.textViewExpenseSharedByPersons)).getText().toString());
        assertEquals("25", ((TextView) editor.findViewById(R.id.editTextPersonAmount)).getText().toString());
    }

    @Test
    public void tripListButtonSwitchesTheWidgetsTrip() throws Exception {
        configure(1);
        widgets.getViewFor(widgetId).findViewById(R.id.imageViewTripList).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent selection = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetTripSelectionActivity.class.getName(), selection.getComponent().getClassName());
        // Here the widget id arrives as a string extra named WIDGET_ID.
        assertEquals(String.valueOf(widgetId), selection.getStringExtra("WIDGET_ID"));

        pickTrip(selection, 0);

        assertEquals(goa, ExportUtils.getIntPreference(app, widgetId + "pref_widget_trip_id", -1));
        assertEquals("Goa", widgetText(R.id.textViewTitleTag));
        // Goa has no expenses, so the empty-list text is shown.
        assertEquals(View.VISIBLE, widgets.getViewFor(widgetId).findViewById(R.id.textViewNoTasksFound).getVisibility());
    }

    @Test
    public void bootCompletedRefreshesTheWidgets() throws Exception {
        configure(0);
        String ann = String.valueOf(db.findPersonIdByName(goa, "Ann"));
        // Written straight to the database, so the widget is not told; the next assertion shows it
        // still lists nothing.
        db.insertExpense("20", "Taxi", "2024-03-07", ann, ann, db.findCategoryIdByName("Transport"), goa);
        assertEquals(View.VISIBLE, widgets.getViewFor(widgetId).findViewById(R.id.textViewNoTasksFound).getVisibility());

        // The broadcast is limited to this app's package. Once the looper idles, the widget has
        // reloaded and finds Taxi.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, widgets.getViewFor(widgetId).findViewById(R.id.textViewNoTasksFound).getVisibility());
    }
}
