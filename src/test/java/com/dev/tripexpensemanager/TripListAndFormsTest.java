/*
 * Exercises the trip list screen and the add and edit trip forms end to end, seeding rows through
 * TripDatabaseHelper and reading them back with raw SQL to check what the screens wrote. The list
 * tests cover card text, search filtering and each sort menu item; the form tests cover saving,
 * editing, validation errors, date limits and the default and per-trip currency pickers.
 * Activities are launched and started through AppStart, and each next activity is taken from the
 * intent the previous one recorded. Helpers build views directly from the adapters so card and row
 * contents can be read.
 */
package com.dev.tripexpensemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.Menu;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener;

import app.export.TripDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class TripListAndFormsTest {

    /**
     * Opened on the application context, so it reads and writes the same tables the activities
     * use.
     */
    private TripDatabaseHelper db;

    @Before
    public void openDatabase() {
        db = new TripDatabaseHelper(RuntimeEnvironment.getApplication());
    }

    @Test
    public void tripCardsShowNameDatesBudgetTotalAndSearchFilters() throws Exception {
        // Alps gets trip id 1, which the expense below uses.
        addTrip("Alps", "2024-05-01", "2024-05-09", "2000");
        addTrip("Beach", "2023-01-10", "2023-01-12", "800");
        db.insertExpense("150.5", "Dinner", "2024-05-02", "1", "1", 1, 1);
        Activity main = AppStart.launch();

        assertEquals(View.GONE, main.findViewById(R.id.layNoTripsFound).getVisibility());
        View card = card(main, 0);
        assertEquals("Alps", text(card, R.id.textViewTripName));
        // Cards format the stored yyyy-MM-dd dates as dd MMM yyyy.
        assertEquals("01 May 2024 - 09 May 2024", text(card, R.id.textViewTripDates));
        // The text is budget over the sum of the trip's expenses; a trip without expenses shows
        // $0.
        assertEquals("$2000 / $150.5", text(card, R.id.textViewTripTotalExpenseTillNow));
        assertEquals("$800 / $0", text(card(main, 1), R.id.textViewTripTotalExpenseTillNow));

        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        menu.findItem(R.id.actionSearchTrip).expandActionView();
        SearchView search = (SearchView) menu.findItem(R.id.actionSearchTrip).getActionView();
        // Matching ignores case, so "bea" keeps only Beach.
        search.setQuery("bea", false);
        assertEquals(Arrays.asList("Beach"), names(main));
        search.setQuery("zzz", false);
        // A query matching no trip shows the empty-state layout again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.layNoTripsFound).getVisibility());
        search.setQuery("", false);
        assertEquals(Arrays.asList("Alps", "Beach"), names(main));
    }

    @Test
    public void sortMenuOrdersGridNewestDateFirstAndOldestFirst() throws Exception {
        addTrip("Alps", "2024-05-01", "2024-05-09", "100");
        addTrip("Beach", "2023-01-10", "2023-01-12", "100");
        addTrip("City", "2024-12-24", "2024-12-26", "100");
        // The two expenses make Alps 900 and City 50 while Beach has none, giving a distinct order
        // for the expense sorts.
        db.insertExpense("900", "Hotel", "2024-05-01", "1", "1", 1, 1);
        db.insertExpense("50", "Taxi", "2024-12-24", "3", "3", 1, 3);
        Activity main = AppStart.launch();
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();

        // With no sort chosen the grid keeps insertion order.
        assertEquals(Arrays.asList("Alps", "Beach", "City"), names(main));
        assertEquals(Arrays.asList("City", "Alps", "Beach"), sortBy(main, menu, R.id.sortActionDateNF));
        // The chosen sort is saved in shared preferences; newest-date-first is stored as 2.
        assertEquals(2, main.getSharedPreferences("sharedpreferences", 0).getInt("pref_trip_sort_by", -1));
        assertEquals(Arrays.asList("Beach", "Alps", "City"), sortBy(main, menu, R.id.sortActionDateOF));
        assertEquals(Arrays.asList("City", "Beach", "Alps"), sortBy(main, menu, R.id.sortActionNameZA));
        // Highest expense first: Alps 900, City 50, Beach 0; the next line expects the reverse.
        assertEquals(Arrays.asList("Alps", "City", "Beach"), sortBy(main, menu, R.id.sortActionExpenseHF));
        assertEquals(Arrays.asList("Beach", "City", "Alps"), sortBy(main, menu, R.id.sortActionExpenseLF));
    }

    @Test
    public void addTripThroughFormThenEditIt() throws Exception {
        Activity main = AppStart.launch();
        main.findViewById(R.id.fabAddNewTrip).performClick();
        Activity form = AppStart.start(shadowOf(main).getNextStartedActivity());
        assertEquals(TripAddNewActivity.class, form.getClass());
        ((TextView) form.findViewById(R.id.editTextTripName)).setText("Rome");
        // Saving with only the name set checks the form's defaults: start today, end seven days
        // later and a budget of 5000.
        addAdminAndSave(form, "Ann", "40");

        assertTrue(form.isFinishing());
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Calendar day = Calendar.getInstance();
        String start = iso.format(day.getTime());
        day.add(Calendar.DAY_OF_MONTH, 7);
        assertEquals(Arrays.asList("Rome", start, iso.format(day.getTime()), "5000"),
                row("select Trip_Name, Trip_Start_Date, Trip_End_Date, Trip_Budget from Trip_Table"));
        assertEquals(Arrays.asList("Ann", "40", "1", "1"),
                row("select Person_Name, Person_Total_Amount_Deposited, Person_Is_Admin, Person_Trip_Id from Person_Table"));

        main = AppStart.launch();
        assertEquals(Arrays.asList("Rome"), names(main));
        Activity edit = openEditForm(main);
        assertEquals("Rome", text(edit.getWindow().getDecorView(), R.id.editTextTripName));
        ((TextView) edit.findViewById(R.id.editTextTripName)).setText("Rome and Naples");
        ((TextView) edit.findViewById(R.id.editTextTripBudget)).setText("7000");
        edit.findViewById(R.id.btnSaveTrip).performClick();

        assertTrue(edit.isFinishing());
        assertEquals(Arrays.asList("Rome and Naples", start, iso.format(day.getTime()), "7000"),
                row("select Trip_Name, Trip_Start_Date, Trip_End_Date, Trip_Budget from Trip_Table"));
        // Editing only the name and budget must leave the dates and the single person row
        // untouched.
        assertEquals(Arrays.asList("Ann", "40", "1", "1"),
                row("select Person_Name, Person_Total_Amount_Deposited, Person_Is_Admin, Person_Trip_Id from Person_Table"));
    }

    @Test
    public void tripFormRefusesMissingNameMissingPersonAndMissingAdmin() throws Exception {
        Activity main = AppStart.launch();
        main.findViewById(R.id.fabAddNewTrip).performClick();
        Activity form = AppStart.start(shadowOf(main).getNextStartedActivity());
        TextView adminError = form.findViewById(R.id.textViewPleaseSelectAdminForThisTrip);

        // An empty name is checked first, before any person or admin check.
        form.findViewById(R.id.btnSaveTrip).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.textViewPleaseEnterTripName).getVisibility());

        ((TextView) form.findViewById(R.id.editTextTripName)).setText("Rome");
        form.findViewById(R.id.btnSaveTrip).performClick();
        assertEquals(View.GONE, form.findViewById(R.id.textViewPleaseEnterTripName).getVisibility());
        assertEquals(View.VISIBLE, adminError.getVisibility());
        // With no person in the list the admin error text asks for a person instead.
        assertEquals(form.getString(R.string.strPleaseAddPerson), adminError.getText().toString());

        addPerson(form, "Ann", "");
        form.findViewById(R.id.btnSaveTrip).performClick();
        assertEquals(form.getString(R.string.strPleaseSelectAdminForThisTrip), adminError.getText().toString());
        assertEquals(View.VISIBLE, adminError.getVisibility());
        assertFalse(form.isFinishing());
        // None of the refused saves may write a trip or a person row.
        assertEquals(0, count("select * from Trip_Table") + count("select * from Person_Table"));
    }

    @Test
    public void bothTripFormsAcceptOneDayTripAndRefuseStartAfterEnd() throws Exception {
        addTrip("Alps", "2024-05-01", "2024-05-03", "100");
        Activity main = AppStart.launch();
        main.findViewById(R.id.fabAddNewTrip).performClick();
        Activity add = AppStart.start(shadowOf(main).getNextStartedActivity());
        // The add form's end date is read back from its label so the start date can be set to
        // exactly that day.
        String end = text(add.getWindow().getDecorView(), R.id.textViewTripEndDate);
        Calendar c = Calendar.getInstance();
        c.setTime(new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).parse(end));
        checkStartDate(add, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), end);

        main = AppStart.launch();
        Activity edit = openEditForm(main);
        // Alps ends on 3 May 2024, so the edit form must accept 3 May and refuse 4 May.
        checkStartDate(edit, 2024, Calendar.MAY, 3, "03 May 2024");
    }

    @Test
    public void defaultCurrencyFromDrawerAndTripCurrencyReturnToForm() throws Exception {
        Activity main = AppStart.launch();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        main.findViewById(R.id.layDefaultCurrency).performClick();
        Activity currencies = AppStart.start(shadowOf(main).getNextStartedActivity());
        assertEquals(CurrencyActivity.class, currencies.getClass());
        pickCurrency(currencies, "EUR - Euro - €");
        // Saving the drawer's currency choice writes the symbol and label into shared preferences,
        // which new trip forms then show.
        shadowOf(currencies).clickMenuItem(R.id.action_save);

        SharedPreferences prefs = main.getSharedPreferences("sharedpreferences", 0);
        assertEquals("€", prefs.getString("pref_currency_symbol", null));
        assertEquals("EUR - Euro - €", prefs.getString("pref_currency_text", null));
        main.findViewById(R.id.fabAddNewTrip).performClick();
        Activity form = AppStart.start(shadowOf(main).getNextStartedActivity());
        assertEquals("EUR - Euro - €", text(form.getWindow().getDecorView(), R.id.textViewTripCurrency));

        form.findViewById(R.id.layTripCurrency).performClick();
        Intent request = shadowOf(form).getNextStartedActivity();
        // The form passes its current currency label to the picker so that row can be preselected.
        assertEquals("EUR - Euro - €", request.getStringExtra("SELECTED_SYMBOL_TEXT"));
        Activity tripCurrencies = AppStart.start(request);
        pickCurrency(tripCurrencies, "GBP - British Pound - £");
        shadowOf(tripCurrencies).clickMenuItem(R.id.action_save);
        assertEquals(Activity.RESULT_OK, shadowOf(tripCurrencies).getResultCode());
        // The picker's result has to be handed back to the form by hand before the form's label
        // changes.
        shadowOf(form).receiveResult(request, Activity.RESULT_OK, shadowOf(tripCurrencies).getResultIntent());
        assertEquals("GBP - British Pound - £", text(form.getWindow().getDecorView(), R.id.textViewTripCurrency));

        ((TextView) form.findViewById(R.id.editTextTripName)).setText("London");
        addAdminAndSave(form, "Ann", "");
        // The saved trip takes its symbol and name from the per-trip choice, not the default.
        assertEquals(Arrays.asList("£", "GBP - British Pound - £"),
                row("select Trip_Currency_Symbol, Trip_Currency_Name from Trip_Table"));
    }

    /**
     * Sets the start date equal to endText's day, which must be accepted silently, then one day
     * later, which must raise the toast and leave the label unchanged.
     */
    private void checkStartDate(Activity form, int year, int month, int day, String endText) {
        TextView start = form.findViewById(R.id.textViewTripStartDate);
        form.findViewById(R.id.layTripStartDate).performClick();
        ((OnDateSetListener) form).onDateSet(null, year, month, day);
        assertEquals(endText, start.getText().toString());
        assertEquals(0, ShadowToast.shownToastCount());

        form.findViewById(R.id.layTripStartDate).performClick();
        ((OnDateSetListener) form).onDateSet(null, year, month, day + 1);
        assertEquals(form.getString(R.string.steToastStartDateCanNotBeGraterThenEndDate), ShadowToast.getTextOfLatestToast());
        assertEquals(endText, start.getText().toString());
        // Clears recorded toasts so a second call's zero-toast check does not see this call's
        // toast.
        ShadowToast.reset();
    }

    /**
     * Inserts a trip with a $ currency and an admin person named Ann; the row count right after
     * the insert is used as the new trip's id, which holds while ids run 1, 2, 3 in insertion
     * order.
     */
    private void addTrip(String name, String start, String end, String budget) {
        db.insertTrip(name, "", start, end, "$", "USD - United States Dollar - $", "", budget, "1", 0);
        db.insertPerson("Ann", "0", 1, count("select * from Trip_Table"));
    }

    /**
     * Opens the first card's trip dashboard, which must receive TRIP_ID 1, then follows its edit
     * menu item to the edit form.
     */
    private Activity openEditForm(Activity main) throws Exception {
        card(main, 0).findViewById(R.id.cardView1).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(TripExpensesActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("TRIP_ID", -1));
        Activity dashboard = AppStart.start(open);
        shadowOf(dashboard).clickMenuItem(R.id.actionEditTrip);
        Activity edit = AppStart.start(shadowOf(dashboard).getNextStartedActivity());
        assertEquals(TripEditActivity.class, edit.getClass());
        return edit;
    }

    /**
     * Adds a person through the add-person dialog; an empty deposit is accepted, as the currency
     * test's save shows.
     */
    private void addPerson(Activity form, String name, String deposit) {
        form.findViewById(R.id.imageViewAddPerson).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.editTextPersonName)).setText(name);
        ((TextView) dialog.findViewById(R.id.editTextPersonDepositedAmount)).setText(deposit);
        dialog.findViewById(R.id.textViewOK).performClick();
    }

    private void addAdminAndSave(Activity form, String name, String deposit) {
        addPerson(form, name, deposit);
        ListView persons = form.findViewById(R.id.listViewPersons);
        // Clicking the first list row marks that person as the trip's admin before saving.
        persons.performItemClick(persons.getAdapter().getView(0, null, persons), 0, 0);
        form.findViewById(R.id.btnSaveTrip).performClick();
    }

    /**
     * Builds each currency row from the adapter and clicks the card of the one whose radio label
     * matches, failing the test if no row has that label.
     */
    private void pickCurrency(Activity screen, String label) {
        ListView list = screen.findViewById(R.id.listView1);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, R.id.radioButtonCurrency).equals(label)) {
                row.findViewById(R.id.cardView1).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /**
     * Runs the sort menu item and reads the grid only after AppStart.settle returns, so the names
     * reflect the new order.
     */
    private List<String> sortBy(Activity main, Menu menu, int item) throws InterruptedException {
        menu.performIdentifierAction(item, 0);
        AppStart.settle();
        return names(main);
    }

    /**
     * Builds a fresh card view from the grid's adapter, so any position can be read whether or not
     * it is laid out on screen.
     */
    private static View card(Activity main, int position) {
        AdapterView<?> grid = main.findViewById(R.id.gridViewTripList);
        return grid.getAdapter().getView(position, null, grid);
    }

    private static List<String> names(Activity main) {
        Adapter adapter = ((AdapterView<?>) main.findViewById(R.id.gridViewTripList)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(text(card(main, i), R.id.textViewTripName));
        }
        return names;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Asserts the query returns exactly one row and returns every column of it as a string.
     */
    private List<String> row(String sql) {
        try (Cursor cursor = db.getReadableDatabase().rawQuery(sql, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            List<String> values = new ArrayList<>();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                values.add(cursor.getString(i));
            }
            return values;
        }
    }

    private int count(String sql) {
        try (Cursor cursor = db.getReadableDatabase().rawQuery(sql, null)) {
            return cursor.getCount();
        }
    }
}
