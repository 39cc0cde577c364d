/*
 * Runs the app's backup and restore end to end under Robolectric, with the Dropbox SDK talking to
 * a server that keeps files in its files map and counts uploads. Each test seeds the trip
 * database, saves the access token preference, launches the app with AppStart and drives it by
 * clicking views and dialog buttons. Uploads and restores finish in the background, so checks go
 * through await, which settles the main looper until a condition holds. backedUpTrip and
 * openRestore set up a trip that is already uploaded and a restore screen listing its single
 * backup.
 */
package com.dev.tripexpensemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.database.Cursor;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.dev.tripexpensemanager.settings.ActivityRestoreTrips;
import com.dropbox.core.android.AuthActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.export.ExportUtils;
import app.export.TripDatabaseHelper;
import dropbox.FakeDropboxApi;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/** Job 11 against the real Dropbox SDK, served by the fake Dropbox API of stubs/test on 127.0.0.1:443 (see pom's hosts file). */
@RunWith(RobolectricTestRunner.class)
public class DropboxBackupTest {
    /**
     * Given both to the server and to the app's stored token preference, and used as the access
     * secret of the sign-in result.
     */
    private static final String TOKEN = "test-token-1";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created stamp of the test trip; backup file names end with it before ".txt".
     */
    private final String stamp = "1717236000000";
    /**
     * Left null by tests that start no server, which stopServer checks for.
     */
    private FakeDropboxApi dropbox;
    private TripDatabaseHelper db;
    private int tripId;

    @After
    public void stopServer() {
        if (dropbox != null) dropbox.stop();
        // AuthActivity.result is static, so it is reset here to keep one test's sign-in result out
        // of the next test.
        AuthActivity.result = null;
    }

    @Test
    public void changedTripIsBackedUpOnResumeRestoredFromSettingsAndItsBackupDeleted() throws Exception {
        MainActivity main = backedUpTrip();
        // Looked up to compare with the category id of the restored expense.
        int food = db.findCategoryIdByName(app.getString(R.string.strFood));
        // The account e-mail reported by the server must appear on the main screen once sign-in
        // data has loaded.
        assertEquals("ann@example.com", main.emailView.getText().toString());
        assertEquals(View.VISIBLE, main.emailView.getVisibility());

        GridView grid = main.findViewById(R.id.gridViewTripList);
        // The first trip card starts the dashboard, which AppStart.start then runs so its menu can
        // be used.
        grid.getChildAt(0).findViewById(R.id.cardView1).performClick();
        Activity dashboard = AppStart.start(shadowOf(main).getNextStartedActivity());
        shadowOf(dashboard).clickMenuItem(R.id.actionDeleteTrip);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();
        // -1 means no trip has the stamp any more, so the local delete went through.
        assertEquals(-1, db.findTripIdByCreatedTimeStamp(stamp));

        // The backup outlives the local delete and is still listed for restore.
        ListView list = openRestore(main);
        View row = list.getChildAt(0);
        assertEquals("Lisbon", ((TextView) row.findViewById(R.id.textViewTitle)).getText().toString());

        row.findViewById(R.id.buttonRestore).performClick();
        // The restore runs in the background, and its success toast marks when it is done.
        await(() -> app.getString(R.string.strBackupSuccessfullyRestored).equals(ShadowToast.getTextOfLatestToast()));
        int restored = db.findTripIdByCreatedTimeStamp(stamp);
        // The restored trip is found again by its created stamp.
        assertEquals("[Lisbon, Spring break, 2024-06-01, 2024-06-05, €, Euro, 900]", rows(db.queryTripById(restored),
                "Trip_Name", "Trip_Description", "Trip_Start_Date", "Trip_End_Date", "Trip_Currency_Symbol", "Trip_Currency_Name", "Trip_Budget").toString());
        assertEquals("[Ann, 300, 1, Bob, 200, 0]", rows(db.queryPersonsByTrip(restored), "Person_Name", "Person_Total_Amount_Deposited", "Person_Is_Admin").toString());
        // Member ids are read from the restored trip, and the expense's shared-by and payer ids
        // must match those ids.
        int ann2 = db.findPersonIdByName(restored, "Ann"), bob2 = db.findPersonIdByName(restored, "Bob");
        assertEquals("[120.50, Dinner, 2024-06-02, " + ann2 + "," + bob2 + ", " + ann2 + ", " + food + "]", rows(db.queryExpensesByTrip(restored),
                "Expense_Amount", "Expense_Description", "Expense_Date", "Expense_Share_By_Person_Id", "Expense_By_Person_Id", "Expense_Category_Id").toString());

        // Deletes the backup itself, after a confirmation dialog.
        row.findViewById(R.id.imageViewDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> app.getString(R.string.strBackupSuccessfullyDeleted).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getAdapter().getCount());
        // Both the list and the server's file map end up empty.
        assertTrue(dropbox.files.isEmpty());
    }

    @Test
    public void restoringOverAnExistingTripReplacesItOrCreatesASecondTrip() throws Exception {
        MainActivity main = backedUpTrip();
        // The local trip is changed and given a third member, so replacing it can be told apart
        // from merging into it.
        db.updateTrip(stamp, "Lisbon", "Changed plans", "2024-06-01", "2024-06-05", "€", "Euro", "", "1500");
        db.insertPerson("Cid", "50", 0, tripId);
        View row = openRestore(main).getChildAt(0);

        row.findViewById(R.id.buttonRestore).performClick();
        // A trip with the same stamp still exists, so the restore first asks; the positive button
        // replaces it.
        assertEquals(app.getString(R.string.strTripAlreadyExist), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> app.getString(R.string.strBackupSuccessfullyRestored).equals(ShadowToast.getTextOfLatestToast()));
        // Replacing keeps the existing trip id but brings back the backed-up description and
        // budget, and the whole-table query shows it is still the only trip.
        assertEquals("[" + tripId + ", Spring break, 900]", rows(db.getReadableDatabase().rawQuery("select * from Trip_Table", null),
                "Trip_Column_Id", "Trip_Description", "Trip_Budget").toString());
        // The added member is gone and the expense is not duplicated.
        assertEquals("[Ann, Bob]", rows(db.queryPersonsByTrip(tripId), "Person_Name").toString());
        assertEquals("[120.50]", rows(db.queryExpensesByTrip(tripId), "Expense_Amount").toString());

        // Cleared so the await below can only be met by the second restore's toast.
        ShadowToast.reset();
        row.findViewById(R.id.buttonRestore).performClick();
        // The neutral button restores the backup as a second trip with the same stamp.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        await(() -> app.getString(R.string.strBackupSuccessfullyRestored).equals(ShadowToast.getTextOfLatestToast()));
        int second = db.findTripIdByCreatedTimeStamp(stamp);
        // With two trips sharing the stamp, the lookup above must return the new one for the table
        // to read as the old id then the new id.
        assertEquals("[" + tripId + ", " + second + "]", rows(db.getReadableDatabase().rawQuery("select * from Trip_Table", null), "Trip_Column_Id").toString());
        int ann2 = db.findPersonIdByName(second, "Ann"), bob2 = db.findPersonIdByName(second, "Bob");
        assertEquals("[Ann, 300, 1, Bob, 200, 0]", rows(db.queryPersonsByTrip(second), "Person_Name", "Person_Total_Amount_Deposited", "Person_Is_Admin").toString());
        assertEquals("[120.50, Dinner, " + ann2 + "," + bob2 + ", " + ann2 + "]", rows(db.queryExpensesByTrip(second),
                "Expense_Amount", "Expense_Description", "Expense_Share_By_Person_Id", "Expense_By_Person_Id").toString());
        // The first trip is left as the earlier replace left it.
        assertEquals("[Ann, Bob]", rows(db.queryPersonsByTrip(tripId), "Person_Name").toString());
        assertEquals("[120.50]", rows(db.queryExpensesByTrip(tripId), "Expense_Amount").toString());
    }

    @Test
    public void choosingASortOrderWhileTheBackupRunsUploadsTheTripOnce() throws Exception {
        dropbox = new FakeDropboxApi(TOKEN);
        MainActivity main = (MainActivity) AppStart.launch();
        db = new TripDatabaseHelper(app);
        db.insertTrip("Lisbon", "Spring break", "2024-06-01", "2024-06-05", "€", "Euro", "", "900", stamp, 0);
        tripId = db.findTripIdByCreatedTimeStamp(stamp);
        ExportUtils.saveStringPreference(app, "pref_dropbox_access_token", TOKEN);
        android.view.Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // Two quick sort choices each reload the list, yet the changed trip must be uploaded only
        // once.
        menu.performIdentifierAction(R.id.sortActionDateNF, 0);
        menu.performIdentifierAction(R.id.sortActionDateOF, 0);
        await(() -> updatedFlag(db, tripId) == 1);
        // Settles once more after the flag turns 1, so a late second upload would still be
        // counted.
        AppStart.settle();
        assertEquals(1, dropbox.uploads);
    }

    @Test
    public void restoreScreenOpenedAsTheNetworkDropsStartsNoSignIn() throws Exception {
        dropbox = new FakeDropboxApi(TOKEN);
        ExportUtils.saveStringPreference(app, "pref_dropbox_access_token", TOKEN);
        MainActivity main = (MainActivity) AppStart.launch();
        main.findViewById(R.id.laySettings).performClick();
        Activity settings = AppStart.start(shadowOf(main).getNextStartedActivity());
        settings.findViewById(R.id.layImportTrips).performClick();
        // The restore intent is captured before the network goes, so only the restore screen's own
        // start meets the offline state.
        Intent restore = shadowOf(settings).getNextStartedActivity();
        // A null active network info is how ConnectivityManager reports no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity screen = AppStart.start(restore);
        assertEquals(ActivityRestoreTrips.class, screen.getClass());
        assertEquals(app.getString(R.string.strInternetAppearsToBeOffline), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // The offline dialog shows and no sign-in activity is started.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void turningBackupOffAndOnAgainWithTheSignedInTokenAsksForNoNewSignIn() throws Exception {
        dropbox = new FakeDropboxApi(TOKEN);
        // Canned result of the sign-in activity, read through its static field; the token goes in
        // as the access secret.
        AuthActivity.result = new Intent().putExtra(AuthActivity.EXTRA_ACCESS_TOKEN, "oauth2:")
                .putExtra(AuthActivity.EXTRA_ACCESS_SECRET, TOKEN).putExtra(AuthActivity.EXTRA_UID, "1");
        MainActivity main = (MainActivity) AppStart.launch();
        main.findViewById(R.id.laySettings).performClick();
        Activity settings = AppStart.start(shadowOf(main).getNextStartedActivity());
        SwitchCompat backup = settings.findViewById(R.id.switchDropboxBackup);
        // The switch is already checked when settings opens.
        assertTrue(backup.isChecked());
        settings.findViewById(R.id.layDropboxBackup).performClick();
        assertFalse(backup.isChecked());
        settings.findViewById(R.id.layDropboxBackup).performClick();
        // Turning backup back on starts no sign-in activity.
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertTrue(backup.isChecked());
    }

    @Test
    public void aBackupThatIsNoWorkbookOrHoldsNoNumberWhereOneIsWantedIsReportedAsNotRestored() throws Exception {
        dropbox = new FakeDropboxApi(TOKEN);
        AppStart.launch();
        ExportUtils.saveStringPreference(app, "pref_dropbox_access_token", TOKEN);
        // Plain text under a backup file name, which cannot be read as a workbook.
        dropbox.files.put("Oslo_" + stamp + ".txt", "not a workbook".getBytes());
        // The second launch follows the saved token, and the restore list then shows this one
        // file.
        View row = openRestore((MainActivity) AppStart.launch()).getChildAt(0);
        assertEquals(app.getString(R.string.strFailedToRestoreBackup), restoreMessage(row));

        // Second case: a real workbook with the trip name and budget in row 0, but the admin
        // column of a member row holding a word where a number is read.
        ByteArrayOutputStream backup = new ByteArrayOutputStream();
        WritableWorkbook book = Workbook.createWorkbook(backup);
        WritableSheet sheet = book.createSheet("Trip", 0);
        sheet.addCell(new Label(1, 0, "Oslo"));
        sheet.addCell(new Label(8, 0, "900"));
        sheet.addCell(new Label(1, 2, "Ann"));
        sheet.addCell(new Label(2, 2, "300"));
        sheet.addCell(new Label(3, 2, "admin"));
        book.write();
        book.close();
        // Overwrites the file under the same name, so the row already listed now downloads this
        // workbook.
        dropbox.files.put("Oslo_" + stamp + ".txt", backup.toByteArray());
        // Dismissing the first failure dialog makes restoreMessage wait for the new dialog to
        // show, instead of reading the old one.
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(app.getString(R.string.strFailedToRestoreBackup), restoreMessage(row));
    }

    /**
     * Clicks restore, waits until an AppCompat alert dialog is the latest dialog and is showing,
     * then returns its message text.
     */
    private static String restoreMessage(View row) throws InterruptedException {
        row.findViewById(R.id.buttonRestore).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Saves trip Lisbon (Ann, Bob, one expense), links Dropbox and returns the main screen once the trip is backed up. */
    private MainActivity backedUpTrip() throws Exception {
        dropbox = new FakeDropboxApi(TOKEN);
        // The app is started once before seeding; the seeded trip and the saved token then meet
        // the second launch, whose start uploads the trip.
        AppStart.launch();
        db = new TripDatabaseHelper(app);
        db.insertTrip("Lisbon", "Spring break", "2024-06-01", "2024-06-05", "€", "Euro", "", "900", stamp, 0);
        tripId = db.findTripIdByCreatedTimeStamp(stamp);
        db.insertPerson("Ann", "300", 1, tripId);
        db.insertPerson("Bob", "200", 0, tripId);
        int ann = db.findPersonIdByName(tripId, "Ann"), bob = db.findPersonIdByName(tripId, "Bob");
        // Shared-by ids are joined with a bare comma, and the payer is a single id as text.
        db.insertExpense("120.50", "Dinner", "2024-06-02", ann + "," + bob, String.valueOf(ann), db.findCategoryIdByName(app.getString(R.string.strFood)), tripId);
        ExportUtils.saveStringPreference(app, "pref_dropbox_access_token", TOKEN);
        MainActivity main = (MainActivity) AppStart.launch();
        // Waits for both the updated flag and the account name from the server, so the upload and
        // the account load have both finished.
        await(() -> updatedFlag(db, tripId) == 1 && "Ann Lee".contentEquals(main.userNameView.getText()));
        // Exactly one file is on the server, named trip name, underscore, stamp, ".txt".
        assertEquals("[Lisbon_" + stamp + ".txt]", dropbox.files.keySet().toString());
        return main;
    }

    /**
     * Goes from main to settings, then its import entry, then the restore screen. It waits until
     * the list has exactly one row.
     */
    private static ListView openRestore(MainActivity main) throws Exception {
        main.findViewById(R.id.laySettings).performClick();
        Activity settings = AppStart.start(shadowOf(main).getNextStartedActivity());
        settings.findViewById(R.id.layImportTrips).performClick();
        Activity restore = AppStart.start(shadowOf(settings).getNextStartedActivity());
        ListView list = restore.findViewById(R.id.listViewBackedUpTrips);
        await(() -> list.getChildCount() == 1);
        return list;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 30 settle rounds of 20 × 50 ms sleeps each, about 30 seconds at most; the assert
        // then fails the test if the condition never held.
        for (int i = 0; i < 30 && !done.getAsBoolean(); i++) AppStart.settle();
        assertTrue(done.getAsBoolean());
    }

    private static int updatedFlag(TripDatabaseHelper db, int tripId) {
        try (Cursor c = db.queryTripById(tripId)) {
            // Returns -1 when no trip has the id.
            return c.moveToFirst() ? c.getInt(c.getColumnIndex("Trip_Updated_Flag")) : -1;
        }
    }

    /**
     * Flattens the cursor column by column within each row, so two members read with three columns
     * give six values; the cursor is closed afterwards.
     */
    private static List<String> rows(Cursor c, String... columns) {
        List<String> values = new ArrayList<>();
        while (c.moveToNext()) for (String column : columns) values.add(c.getString(c.getColumnIndex(column)));
        c.close();
        return values;
    }
}
