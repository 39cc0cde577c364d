/*
 * Tests the trip screens that read and write expenses: the dashboard with its balances, xls export
 * and trip deletion, the person dialogs, the add and edit forms, and the expense list with sorting
 * and date grouping. It also covers category management and the over-budget warning. Most tests
 * call makeTrip first, which seeds trip Alps with a budget of 500, Ann (admin, deposit 0) and Bob
 * (deposit 100). The helper expense then inserts rows directly through TripDatabaseHelper. The db,
 * tripId, ann and bob fields are set only by makeTrip and are read by the helpers, so makeTrip
 * must run before them. Screens are reached by clicking through from the main screen, and outcomes
 * are checked in view text and in raw SQL through one and count.
 */
package com.dev.tripexpensemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.export.ExportUtils;
import app.export.TripDatabaseHelper;
import jxl.Sheet;
import jxl.Workbook;

@RunWith(RobolectricTestRunner.class)
public class TripExpensesJobsTest {
    private TripDatabaseHelper db;
    private int tripId, ann, bob;

    @Test
    public void dashboardShowsTotalAndBalancesExportsXlsAndDeletesTrip() throws Exception {
        // Ann pays Dinner 60, shared by both, and Bob pays Taxi 40 alone, for a total of 100 and
        // shares of Ann 30 and Bob 70. Bob's +70 fits deposit plus spent minus share (100 + 40 −
        // 70), and Ann, the admin, shows −70.
        makeTrip();
        expense("60", "Dinner", "2024-03-02", ann + "," + bob, ann, "Food");
        expense("40", "Taxi", "2024-03-05", "" + bob, bob, "Fuel");
        TripExpensesActivity dash = openDashboard();

        assertEquals("Alps", text(dash, R.id.textViewTripName));
        assertEquals("($100)", text(dash, R.id.textViewTripTotalExpenseTillNow));
        ListView persons = dash.findViewById(R.id.listViewTripPersonList);
        assertEquals("Ann Admin", text(row(persons, 0), R.id.textViewPersonName));
        assertEquals(" (-$70)", text(row(persons, 0), R.id.textViewAmountDue));
        assertEquals("$40", text(row(persons, 1), R.id.textViewAmountSpent));
        assertEquals(" (+$70)", text(row(persons, 1), R.id.textViewAmountDue));

        // Export asks for a target with ACTION_CREATE_DOCUMENT. Returning a file URI lets the test
        // open the written workbook with jxl.
        shadowOf(dash).clickMenuItem(R.id.actionExportToXLS);
        ShadowActivity.IntentForResult picker = shadowOf(dash).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.getAction());
        File chosen = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report.xls");
        shadowOf(dash).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        AppStart.settle();
        Sheet sheet = Workbook.getWorkbook(chosen).getSheet(0);
        // Cells are addressed as (column, row). (1,3) holds the name and date range and (3,5) the
        // total. Rows 12 and 13 list Taxi (5 Mar) and then Dinner (2 Mar), newest date first.
        assertEquals("Alps\n01 Mar 2024 - 10 Mar 2024", sheet.getCell(1, 3).getContents());
        assertEquals("$100", sheet.getCell(3, 5).getContents());
        assertEquals("Taxi", sheet.getCell(3, 12).getContents());
        assertEquals("02 Mar 2024", sheet.getCell(0, 13).getContents());
        assertEquals("Dinner", sheet.getCell(3, 13).getContents());
        // Earlier intents are cleared, so the one read next is the application/vnd.ms-excel intent
        // started by the negative button of the dialog shown after export.
        shadowOf(dash).clearNextStartedActivities();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("application/vnd.ms-excel", shadowOf(dash).getNextStartedActivity().getType());

        // Deleting the trip finishes the dashboard and removes the trip, its persons and its
        // expenses.
        shadowOf(dash).clickMenuItem(R.id.actionDeleteTrip);
        confirm();
        assertTrue(dash.isFinishing());
        assertEquals(0, count("SELECT * FROM Trip_Table"));
        assertEquals(0, count("SELECT * FROM Person_Table"));
        assertEquals(0, count("SELECT * FROM Expense_Table"));
    }

    @Test
    public void personDialogsAddEditKeepAdminMakeAdminAndDelete() throws Exception {
        makeTrip();
        TripExpensesActivity dash = openDashboard();
        ListView persons = dash.findViewById(R.id.listViewTripPersonList);

        // A name that matches the existing Bob apart from case is refused with the error label.
        // Cid with a deposit of 25 is then stored as a non-admin.
        shadowOf(dash).clickMenuItem(R.id.actionAddNewPerson);
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.editTextPersonName)).setText("bob");
        add.findViewById(R.id.textViewOK).performClick();
        assertEquals(View.VISIBLE, add.findViewById(R.id.textViewPleaseEnterPersonName).getVisibility());
        ((EditText) add.findViewById(R.id.editTextPersonName)).setText("Cid");
        ((EditText) add.findViewById(R.id.editTextPersonDepositedAmount)).setText("25");
        add.findViewById(R.id.textViewOK).performClick();
        assertEquals("25|0", person("Cid"));

        // Editing Ann's deposit to 10 keeps her admin flag at 1.
        row(persons, 0).findViewById(R.id.layMain).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.textViewEdit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("Ann", text(edit.findViewById(R.id.editTextPersonName)));
        ((EditText) edit.findViewById(R.id.editTextPersonDepositedAmount)).setText("10");
        edit.findViewById(R.id.textViewOK).performClick();
        assertEquals("10|1", person("Ann"));

        // Making Bob admin clears Ann's flag, so only one person stays admin, and both deposits
        // are left untouched.
        row(persons, 1).findViewById(R.id.layMain).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.textViewMakeAdmin).performClick();
        confirm();
        assertEquals("100|1", person("Bob"));
        assertEquals("10|0", person("Ann"));

        // Row 2 is Cid, and deleting him leaves two rows in the list adapter.
        row(persons, 2).findViewById(R.id.layMain).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.textViewDelete).performClick();
        confirm();
        assertEquals(0, count("SELECT * FROM Person_Table WHERE Person_Name='Cid'"));
        assertEquals(2, persons.getAdapter().getCount());
    }

    @Test
    public void addExpenseFormTakesPickedCategoryAndStoresPickedDate() throws Exception {
        // Cid is added so the shared-by list has a third member to leave out.
        makeTrip();
        db.insertPerson("Cid", "0", 0, tripId);
        TripExpensesActivity dash = openDashboard();
        // The add icon on row 1 (Bob) opens the form with Bob as payer.
        row(dash.findViewById(R.id.listViewTripPersonList), 1).findViewById(R.id.imageViewAddExpense).performClick();
        TripExpensesAddActivity add = (TripExpensesAddActivity) AppStart.start(shadowOf(dash).getNextStartedActivity());

        ((EditText) add.findViewById(R.id.editTextDescription)).setText("Dinner");
        ((EditText) add.findViewById(R.id.editTextPersonAmount)).setText("45.50");
        // Saving without a category shows the category error label.
        add.findViewById(R.id.btnSaveExpense).performClick();
        assertEquals(View.VISIBLE, add.findViewById(R.id.textViewPleaseSelectCategory).getVisibility());

        // The category picker is started for a result. Tapping the Food card finishes it, and its
        // result code and intent are handed back to the form by hand.
        add.findViewById(R.id.layTransactionCategory).performClick();
        ShadowActivity.IntentForResult forCategory = shadowOf(add).getNextStartedActivityForResult();
        Activity select = AppStart.start(forCategory.intent);
        ListView categories = select.findViewById(R.id.listView1);
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            View card = row(categories, i);
            if (text(card, R.id.textViewCatName).equals("Food")) card.findViewById(R.id.cardView1).performClick();
        }
        assertTrue(select.isFinishing());
        shadowOf(add).receiveResult(forCategory.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("Food", text(add, R.id.textViewTransactionCategory));

        add.findViewById(R.id.laySelectExpenseSharedByPersons).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        ListView members = share.findViewById(R.id.listView1);
        // Tapping position 2, which is Cid, leaves Ann and Bob as the sharers.
        members.performItemClick(null, 2, 0);
        share.findViewById(R.id.textViewOK).performClick();
        assertEquals("Ann,Bob", text(add, R.id.textViewExpenseSharedByPersons));
        // The month argument is zero-based, so 2 means March and the stored date is 2024-03-15.
        add.onDateSet(null, 2024, 2, 15);
        add.findViewById(R.id.btnSaveExpense).performClick();

        assertTrue(add.isFinishing());
        int food = db.findCategoryIdByName("Food");
        // The row keeps the amount text as typed (45.50), the sharer ids joined by a comma, Bob as
        // payer, and the Food category id.
        assertEquals("45.50|Dinner|2024-03-15|" + ann + "," + bob + "|" + bob + "|" + food + "|" + tripId,
                one("SELECT Expense_Amount, Expense_Description, Expense_Date, Expense_Share_By_Person_Id,"
                        + " Expense_By_Person_Id, Expense_Category_Id, Trip_Column_Id FROM Expense_Table"));
    }

    @Test
    public void listRowOpensEditWithReadableDateSavesAmountAndDeletes() throws Exception {
        makeTrip();
        expense("40", "Taxi", "2024-03-05", ann + "," + bob, bob, "Fuel");
        TripExpensesListActivity list = openList();

        // Tapping the card opens a dialog whose Edit entry starts the edit form. The intent is
        // kept so the same expense can be opened twice.
        row(list.listView, 0).findViewById(R.id.cardView1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.textViewEdit).performClick();
        Intent editIntent = shadowOf(list).getNextStartedActivity();
        TripExpensesEditActivity edit = (TripExpensesEditActivity) AppStart.start(editIntent);
        // The stored 2024-03-05 is shown as 05 Mar 2024, and saving 55 keeps the description and
        // the date unchanged.
        assertEquals("05 Mar 2024", text(edit, R.id.textViewTransactionDate));
        ((EditText) edit.findViewById(R.id.editTextPersonAmount)).setText("55");
        edit.findViewById(R.id.btnSaveExpense).performClick();
        assertTrue(edit.isFinishing());
        assertEquals("55|Taxi|2024-03-05", one("SELECT Expense_Amount, Expense_Description, Expense_Date FROM Expense_Table"));

        edit = (TripExpensesEditActivity) AppStart.start(editIntent);
        shadowOf(edit).clickMenuItem(R.id.actionDeleteExpense);
        confirm();
        assertEquals(0, count("SELECT * FROM Expense_Table"));
    }

    @Test
    public void listShowsRowsTotalsStoredDatesSortsByAmountAndGroupsByDate() throws Exception {
        makeTrip();
        expense("60", "Dinner", "2024-03-02", ann + "," + bob, ann, "Food");
        expense("25", "Taxi", "2024-02-10", "" + bob, bob, "Fuel");
        expense("80", "Hotel", "2024-03-01", ann + "," + bob, ann, "Hotel");
        TripExpensesListActivity list = openList();

        // The default order is newest date first. Deposits are 0 + 100 = 100 and expenses 60 + 25
        // + 80 = 165, so the balance 100 − 165 is shown as $-65.
        assertEquals("Dinner 02 Mar 2024 $60 Ann|Hotel 01 Mar 2024 $80 Ann|Taxi 10 Feb 2024 $25 Bob", rows(list));
        assertEquals("$100", text(list, R.id.textViewAmountDeposited));
        assertEquals("$165", text(list, R.id.textViewAmountExpense));
        assertEquals("$-65", text(list, R.id.textViewAmountBalance));

        Menu menu = ((Toolbar) list.getWindow().getDecorView().findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
        // Sorting by amount, high to low, gives Hotel 80, Dinner 60, Taxi 25.
        menu.performIdentifierAction(R.id.sortActionAmountHF, 0);
        AppStart.settle();
        assertEquals("Hotel 01 Mar 2024 $80 Ann|Dinner 02 Mar 2024 $60 Ann|Taxi 10 Feb 2024 $25 Bob", rows(list));

        Spinner grouping = (Spinner) menu.findItem(R.id.spExpenseDetails).getActionView();
        // Grouping option 3 shows a pager with one page per distinct date (10 Feb, 1 Mar, 2 Mar).
        // The first page is titled with its date and its expense count.
        grouping.setSelection(3);
        AppStart.settle();
        ViewPager pager = list.findViewById(R.id.viewPager);
        assertEquals(View.VISIBLE, list.findViewById(R.id.layViewPager).getVisibility());
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("10 Feb 2024 (1)", pager.getAdapter().getPageTitle(0).toString());
    }

    @Test
    public void listRowTappedBeforeAReloadReachesTheScreenOpensTheExpenseItShows() throws Exception {
        makeTrip();
        expense("40", "Taxi", "2024-03-05", ann + "," + bob, bob, "Fuel");
        TripExpensesActivity dash = openDashboard();
        dash.findViewById(R.id.layExpenseDetails).performClick();
        // Built through a controller, so the screen can be paused and resumed to start a reload.
        ActivityController<TripExpensesListActivity> screen = Robolectric.buildActivity(TripExpensesListActivity.class, shadowOf(dash).getNextStartedActivity()).setup();
        AppStart.settle();
        expense("60", "Dinner", "2024-03-06", ann + "," + bob, ann, "Food");
        List<Runnable> loads = new ArrayList<>();
        // Queues AsyncTask work instead of running it, so the reload started on resume can be held
        // back.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        screen.pause().resume();
        loads.forEach(Runnable::run); // the reload is read; its result still waits for the main thread

        // The tap lands while the list still shows only Taxi. The dialog must describe Taxi, not
        // the Dinner row that the pending reload puts first.
        screen.get().listView.getChildAt(0).findViewById(R.id.cardView1).performClick();
        assertEquals("Taxi", text(ShadowDialog.getLatestDialog().findViewById(R.id.textViewDescription)));
        AppStart.settle();
        // Once settled, the list holds Dinner first, newest date first.
        assertEquals("Dinner 06 Mar 2024 $60 Ann|Taxi 05 Mar 2024 $40 Bob", rows(screen.get()));
    }

    @Test
    public void manageCategoriesAddsWithChosenIconAndDeleteTakesItsExpenses() throws Exception {
        makeTrip();
        Activity main = AppStart.launch();
        main.findViewById(R.id.layManageCategory).performClick();
        CategoryManageActivity manage = (CategoryManageActivity) AppStart.start(shadowOf(main).getNextStartedActivity());

        manage.findViewById(R.id.addNewCategory).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.editTextCatName)).setText("Museum");
        add.findViewById(R.id.imageViewCategoryIcon).performClick();
        AdapterView<?> icons = ShadowDialog.getLatestDialog().findViewById(R.id.gridView1);
        // Icon grid position 12 gives icn_category_tickets, and the stored colour must equal
        // getCategoryColor for that icon name.
        icons.performItemClick(null, 12, 0);
        add.findViewById(R.id.textViewSave).performClick();
        assertEquals("icn_category_tickets|" + ExportUtils.getCategoryColor("icn_category_tickets"),
                one("SELECT Category_Icon_Name, Category_Color FROM Category_Table WHERE Category_Name='Museum'"));

        // One expense goes in Museum and one in Food. A confirmed long press on the Museum card
        // deletes the category together with its Louvre expense, leaving only Lunch.
        expense("30", "Louvre", "2024-03-03", "" + ann, ann, "Museum");
        expense("20", "Lunch", "2024-03-03", "" + ann, ann, "Food");
        ListView categories = manage.findViewById(R.id.listView1);
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            View card = row(categories, i);
            if (text(card, R.id.textViewCatName).equals("Museum")) card.findViewById(R.id.cardView1).performLongClick();
        }
        confirm();
        assertEquals(0, count("SELECT * FROM Category_Table WHERE Category_Name='Museum'"));
        assertEquals("Lunch", one("SELECT Expense_Description FROM Expense_Table"));
    }

    // The app's first run seeds the categories; the trip is saved as TripAddNewActivity.saveTrip saves it.
    @Test
    public void overBudgetWarningOnlyWhenSpendingIsAboveTheBudget() throws Exception {
        // The budget is 500. Spending exactly 500 shows no warning while 500.5 does, so only
        // spending strictly above the budget warns. A new dashboard is opened each time so it
        // reads the new total.
        makeTrip();
        expense("500", "Hotel", "2024-03-02", "" + ann, ann, "Hotel");
        String warning = RuntimeEnvironment.getApplication().getString(R.string.strBeCarefulYouAreOverBudget);
        assertFalse(shows(openDashboard().getWindow().getDecorView(), warning));
        expense("0.5", "Tip", "2024-03-03", "" + ann, ann, "Tips");
        assertTrue(shows(openDashboard().getWindow().getDecorView(), warning));
    }

    /**
     * Depth-first search for a TextView whose text equals the given string anywhere under the
     * view.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    /**
     * Launching first lets the app do its first-run setup before the helper is used. The trip id
     * is read back from the only trip row, and the person ids are read by name.
     */
    private void makeTrip() throws Exception {
        AppStart.launch();
        db = new TripDatabaseHelper(RuntimeEnvironment.getApplication());
        db.insertTrip("Alps", "Ski week", ExportUtils.toStorageDate("01 Mar 2024"), ExportUtils.toStorageDate("10 Mar 2024"),
                "$", "US Dollar", "", "500", "1709251200000", 0);
        tripId = Integer.parseInt(one("SELECT Trip_Column_Id FROM Trip_Table"));
        db.insertPerson("Ann", "0", 1, tripId);
        db.insertPerson("Bob", "100", 0, tripId);
        ann = db.findPersonIdByName(tripId, "Ann");
        bob = db.findPersonIdByName(tripId, "Bob");
    }

    /**
     * Starts the dashboard of the first trip card on the main screen.
     */
    private TripExpensesActivity openDashboard() throws Exception {
        Activity main = AppStart.launch();
        ViewGroup trips = main.findViewById(R.id.gridViewTripList);
        row((AdapterView<?>) trips, 0).findViewById(R.id.cardView1).performClick();
        return (TripExpensesActivity) AppStart.start(shadowOf(main).getNextStartedActivity());
    }

    private TripExpensesListActivity openList() throws Exception {
        TripExpensesActivity dash = openDashboard();
        dash.findViewById(R.id.layExpenseDetails).performClick();
        return (TripExpensesListActivity) AppStart.start(shadowOf(dash).getNextStartedActivity());
    }

    /**
     * Inserts an expense for the current trip, with the payer id as text and the category looked
     * up by name.
     */
    private void expense(String amount, String description, String date, String sharedBy, int payer, String category) {
        db.insertExpense(amount, description, date, sharedBy, "" + payer, db.findCategoryIdByName(category), tripId);
    }

    /**
     * Presses the positive button of the latest dialog, which may be a platform or an AppCompat
     * AlertDialog. It then idles the main looper so work posted by the click runs.
     */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a fresh row view for the position from the adapter, so rows that are not laid out on
     * screen can be read too.
     */
    private static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Joins each row as description, date, amount and payer, with rows separated by |.
     */
    private static String rows(TripExpensesListActivity list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.listView.getAdapter().getCount(); i++) {
            View row = row(list.listView, i);
            rows.add(text(row, R.id.textViewDescription) + " " + text(row, R.id.textViewDate) + " "
                    + text(row, R.id.textViewAmount) + " " + text(row, R.id.textViewExpenseBy));
        }
        return String.join("|", rows);
    }

    /**
     * Returns the named person's deposit and admin flag as "deposit|flag".
     */
    private String person(String name) {
        return one("SELECT Person_Total_Amount_Deposited, Person_Is_Admin FROM Person_Table WHERE Person_Name='" + name + "'");
    }

    private static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    private static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Returns the number of rows the query yields; try-with-resources closes the cursor.
     */
    private int count(String sql) {
        try (Cursor c = db.getReadableDatabase().rawQuery(sql, null)) {
            return c.getCount();
        }
    }

    /**
     * Fails unless the query returns a row, then joins that first row's columns with |.
     */
    private String one(String sql) {
        try (Cursor c = db.getReadableDatabase().rawQuery(sql, null)) {
            assertTrue(c.moveToFirst());
            List<String> values = new ArrayList<>();
            for (int i = 0; i < c.getColumnCount(); i++) values.add(c.getString(i));
            return String.join("|", values);
        }
    }
}
