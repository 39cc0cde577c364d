/*
 * Lists remote backups and restores or deletes them on request. getView splits each backup's file
 * name into a trip title and a creation time and wires a restore and a delete button per row; both
 * check the network first. Restoring runs confirmRestore, which looks for a matching local trip
 * and sets replaceExisting, then RestoreTask downloads the backup into backupFile and rebuilds the
 * trip's rows from the workbook's sheets. Deleting runs confirmDelete and then DeleteTask, which
 * removes the remote file and, on success, the list entry. Each task shows a non-cancelable
 * progress dialog until onPostExecute reports the result.
 */
package app.trip.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.export.DateFormats;
import app.export.TripDatabaseHelper;
import app.export.ExportUtils;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.Metadata;

import com.dev.tripexpensemanager.R;

import jxl.Workbook;
import jxl.read.biff.BiffException;
import jxl.Sheet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Adapter listing the remote backups, showing the trip title and creation date of each one
 * together with buttons to restore or delete it.
 *
 * <p>Restoring downloads the backup into a local file and reads its sheets back into the
 * {@link TripDatabaseHelper}. Restoring and deleting run in an {@link AsyncTask} while a
 * non-cancelable progress dialog is shown.</p>
 */
public class RestoreTripsAdapter extends BaseAdapter implements DateFormats {

    /**
     * Local file that each restore deletes and then downloads into; both tasks return it from
     * doInBackground when no remote error occurs.
     */
    public File backupFile;
    public TripDatabaseHelper database;
    /**
     * The list passed in, not a copy, so a successful DeleteTask removes the entry from the
     * caller's list as well.
     */
    public List<Metadata> backups;
    public DbxClientV2 backupStore;
    public LayoutInflater inflater;
    /**
     * Shared by confirmRestore and RestoreTask: it is set just before each execute and read on the
     * background thread to choose between updating the trip row and inserting a new one.
     */
    public boolean replaceExisting = true;
    public Context context;
    public int themeColor;

    /**
     * Constructor for the adapter.
     *
     * @param context The context.
     * @param backups The list of available backups.
     * @param backupStore The client used to download and delete backups.
     */
    public RestoreTripsAdapter(Context context, List<Metadata> backups, DbxClientV2 backupStore) {
        this.backupStore = backupStore;
        this.backups = backups;
        // The saved theme colour, or the app's primary colour if no preference is stored, tints
        // the restore and delete buttons.
        themeColor = ExportUtils.getIntPreference(context, "pref_app_theme_color", ContextCompat.getColor(context, R.color.colorPrimary));
        backupFile = ExportUtils.createPhotoFile(context);
        this.context = context;
        database = new TripDatabaseHelper(this.context);
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return backups.size();
    }

    @Override
    public Object getItem(int position) {
        return backups.get(position).getName();
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when no recycled view is passed in; its holder is stored as
        // the tag so later binds skip the findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_restore_trips_list_items, parent, false);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);

            viewHolder.titleView = convertView.findViewById(R.id.textViewTitle);
            viewHolder.datesView = convertView.findViewById(R.id.textViewDates);
            viewHolder.restoreButton = convertView.findViewById(R.id.buttonRestore);
            // The restore background is set only at inflation, but the delete tint is applied on
            // every bind below.
            viewHolder.restoreButton.setBackgroundColor(themeColor);
            viewHolder.deleteButton = convertView.findViewById(R.id.imageViewDelete);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.deleteButton.setColorFilter(themeColor);
        // The row's position is stored on both buttons because recycled views are rebound to other
        // positions; the click handlers read the tag, not the captured argument.
        viewHolder.deleteButton.setTag(position);
        viewHolder.restoreButton.setTag(position);
        viewHolder.restoreButton.setOnClickListener(view -> {
            // No remote call starts while offline; a message is shown instead.
            if (ExportUtils.isNetworkAvailable(context)) {
                int position1 = (int) view.getTag();
                // Restoring requires the list element to be a FileMetadata, because the cast fails otherwise.
                confirmRestore((FileMetadata) backups.get(position1));
            } else {
                ExportUtils.showMessage(context, context.getResources().getString(R.string.strInternetAppearsToBeOffline));
            }
        });

        viewHolder.deleteButton.setOnClickListener(view -> {
            if (ExportUtils.isNetworkAvailable(context)) {
                confirmDelete(((int) view.getTag()));
            } else {
                ExportUtils.showMessage(context, context.getResources().getString(R.string.strInternetAppearsToBeOffline));
            }
        });

        String fileName = backups.get(position).getName();
        fileName = fileName.replace(".txt", "");

        // File names have the form "<trip title>_<creation time in millis>.txt"
        String createdDate = fileName.substring(fileName.lastIndexOf("_") + 1);
        // Example: "Goa_12345.txt" becomes "Goa_12345", giving time "12345" and title "Goa". The
        // split is at the last "_", so a title that contains "_" keeps it. replace removes every
        // ".txt", not only the suffix. A name without "_" makes lastIndexOf return -1 and
        // substring(0, -1) throw.
        String tripTitle = fileName.substring(0, fileName.lastIndexOf("_"));
        viewHolder.titleView.setText(tripTitle);
        // The time part must be all digits, because Long.parseLong throws NumberFormatException
        // otherwise.
        String datesString = context.getString(R.string.strCreatedOn)
                .concat(" ")
                .concat(dayMonthYearFormat.format(new Date(Long.parseLong(createdDate))));
        viewHolder.datesView.setText(datesString);

        return convertView;
    }

    public class ViewHolder {
        public TextView titleView;
        public TextView datesView;
        public Button restoreButton;
        public ImageView deleteButton;
    }

    /**
     * Prompts the user to confirm deletion of a backup.
     *
     * @param position The position of the item in the list.
     */
    public final void confirmDelete(final int position) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setMessage(context.getString(R.string.strAreYouSureYouWantToDeleteThisBackupFile))
                .setPositiveButton(context.getString(R.string.strDelete), (dialogInterface, i) -> {
                    DeleteTask deleteTask = new DeleteTask();
                    // The position captured when the dialog opened is the index DeleteTask removes
                    // on success.
                    deleteTask.execute(position);
                })
                .setNegativeButton(android.R.string.no, (dialogInterface, i) -> { });
        alert.show();
    }

    /**
     * Prompts the user to confirm restoration of a backup, with options to replace or create a new trip.
     *
     * @param backupFile The selected backup to be restored.
     */
    public final void confirmRestore(final FileMetadata backupFile) {
        String fileName = backupFile.getName().replace(".txt", "");

        String createdDate = fileName.substring(fileName.lastIndexOf("_") + 1);
        String tripTitle = fileName.substring(0, fileName.lastIndexOf("_"));

        // A local trip matches only when both its name and its creation time stamp equal the
        // values taken from the file name, compared without regard to case.
        SQLiteDatabase db = database.getReadableDatabase();
        @SuppressLint("Recycle") Cursor cursor = db.rawQuery("select Trip_Name from Trip_Table WHERE Trip_Name = ? "
                + " COLLATE NOCASE" + " AND Trip_Created_Time_Stamp = ? "
                + " COLLATE NOCASE", new String[]{tripTitle, createdDate});
        boolean checkIfExisting = false;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                checkIfExisting = true;
            }
            cursor.close();
        }
        // With a match the user picks Replace, which updates that trip, or Create New Trip, which
        // inserts another one; Cancel does nothing.
        if (checkIfExisting) {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setMessage(context.getString(R.string.strTripAlreadyExist)).setPositiveButton(context.getString(R.string.strReplace),
                            (dialogInterface, i) -> {
                                replaceExisting = true;
                                new RestoreTask().execute(backupFile);
                            })
                    .setNeutralButton(context.getString(R.string.strCreateNewTrip),
                            (dialogInterface, i) -> {
                                replaceExisting = false;
                                new RestoreTask().execute(backupFile);
                            })
                    .setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> { });
            alert.show();
        } else {
            // Without a match the backup is restored as a new trip without asking.
            replaceExisting = false;
            new RestoreTask().execute(backupFile);
        }
    }

    @SuppressWarnings("deprecation")
    public class RestoreTask extends AsyncTask<FileMetadata, Void, File> {

        /**
         * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
         */
        public ProgressDialog progressDialog;
        public Exception error;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.strRestoringTripPleaseWait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public File doInBackground(FileMetadata... backupFiles) {
            FileMetadata backupFile = backupFiles[0];
            try {
                String fileName = backupFile.getName().replace(".txt", "");
                String createdAt = fileName.substring(fileName.lastIndexOf("_") + 1);

                // The previous download is removed first; the stream below creates the file anew.
                RestoreTripsAdapter.this.backupFile.delete();

                try (FileOutputStream outputStream = new FileOutputStream(RestoreTripsAdapter.this.backupFile)) {
                    // A download failure throws DbxException or IOException, which the outer catch records.
                    backupStore.files().download(backupFile.getPathLower(), backupFile.getRev()).download(outputStream);
                }

                // Parsing happens only if the file exists after the download.
                if (RestoreTripsAdapter.this.backupFile.exists()) {
                    try {
                        Workbook workbook = Workbook.getWorkbook(RestoreTripsAdapter.this.backupFile);
                        String[] sheetNames = workbook.getSheetNames();
                        boolean personsSection = false;
                        boolean placesSection = false;
                        boolean expensesSection = false;
                        // Every sheet is read in turn. The section flags are declared outside this
                        // loop, so they carry over from one sheet to the next, and row 0 of each
                        // sheet is handled as a trip row again.
                        for (String sheetName : sheetNames) {
                            Sheet archiveRows = workbook.getSheet(sheetName);

                            // Row 0 holds the trip and row 1 is skipped; section title rows switch
                            // from persons to places to expenses.
                            for (int j = 0; j < archiveRows.getRows(); j++) {
                                String columnOrHeader = archiveRows.getCell(0, j).getContents();

                                String column1 = archiveRows.getCell(1, j).getContents();
                                String column2 = archiveRows.getCell(2, j).getContents();
                                String column3 = archiveRows.getCell(3, j).getContents();
                                String column4 = archiveRows.getCell(4, j).getContents();
                                String column5 = archiveRows.getCell(5, j).getContents();
                                String column6 = archiveRows.getCell(6, j).getContents();
                                String column7 = archiveRows.getCell(7, j).getContents();
                                String column8 = archiveRows.getCell(8, j).getContents();

                                // Row 0 carries the trip's fields in columns 1 to 8; the creation
                                // time always comes from the file name, not from the sheet.
                                if (j == 0) {
                                    if (replaceExisting) {
                                        database.updateTrip(createdAt, column1, column2, column3, column4, column5, column6, column7, column8);
                                    } else {
                                        database.insertTrip(column1, column2, column3, column4, column5, column6, column7, column8, createdAt, 1);
                                    }

                                    // The trip is then found again by its time stamp and its
                                    // persons, places and expenses are cleared, so the rows that
                                    // follow replace those children instead of adding to them.
                                    int tripId = database.findTripIdByCreatedTimeStamp(createdAt);
                                    database.deletePersonsByTrip(tripId);
                                    database.deletePlacesByTrip(tripId);
                                    database.deleteExpensesByTrip(tripId);
                                } else if (j >= 2) {
                                    // Section titles are compared with the app's strings for the
                                    // current locale, so a sheet whose titles differ starts no new
                                    // section.
                                    if (columnOrHeader.equals(context.getString(R.string.strPlacesToVisit))) {
                                        personsSection = false;
                                        placesSection = true;
                                        expensesSection = false;
                                    } else if (columnOrHeader.equals(context.getString(R.string.strExpenses))) {
                                        personsSection = false;
                                        placesSection = false;
                                        expensesSection = true;
                                    } else {
                                        // The trip id is looked up again for each data row.
                                        int tripId = database.findTripIdByCreatedTimeStamp(createdAt);

                                        // Data rows that come before any section title count as
                                        // persons.
                                        if (!personsSection && !placesSection && !expensesSection) {
                                            personsSection = true;
                                        }

                                        if (personsSection) {
                                            // column3 must be an integer string. A
                                            // NumberFormatException is recorded as the error below.
                                            database.insertPerson(column1, column2, Integer.parseInt(column3), tripId);
                                        } else if (placesSection) {
                                            // A place row takes its name from column 1 and parses
                                            // column 2 as an integer; 0 is passed for the second
                                            // argument.
                                            database.insertPlaceToVisit(column1, 0, tripId, Integer.parseInt(column2));
                                        } else {
                                            // A missing category is created from columns 6 and 7
                                            // with a colour derived from column 7, then looked up
                                            // again to get its new id.
                                            int category = database.findCategoryIdByName(column6);
                                            if (category == -1) {
                                                database.insertCategory(column6, column7, ExportUtils.getCategoryColor(column7), 0);
                                            }
                                            int categoryId = database.findCategoryIdByName(column6);

                                            // The payer is matched by name within this trip.
                                            String personId = String.valueOf(database.findPersonIdByName(tripId, column5));

                                            // Sharers are names split at commas with any spaces
                                            // around them, for example "Ann , Bob" gives "Ann" and
                                            // "Bob"; their ids are joined back into "3,5" if those
                                            // are the ids found.
                                            String[] sharedBy = column4.split("\\s*,\\s*");
                                            List<String> shareIdList = new ArrayList<>();
                                            for (String s : sharedBy) {
                                                shareIdList.add(String.valueOf(database.findPersonIdByName(tripId, s)));
                                            }

                                            String shareList = TextUtils.join(",", shareIdList);
                                            database.insertExpense(column1, column2, column3, shareList, personId, categoryId, tripId);
                                        }
                                    }
                                }
                            }
                        }
                        workbook.close();
                    } catch (BiffException | NumberFormatException e) {
                        // A file that is no workbook, or a row that is not a number where one is
                        // wanted, selects the failure message.
                        error = e;
                    }
                }
                // The file is returned even when a parse error was recorded; onPostExecute decides
                // success from error alone.
                return RestoreTripsAdapter.this.backupFile;
            } catch (DbxException | IOException e) {
                error = e;
            }
            return null;
        }

        @Override
        public void onPostExecute(File file) {
            super.onPostExecute(file);
            // Success is reported only when neither the download nor the parsing recorded an
            // exception.
            if (error == null) {
                Toast.makeText(context, context.getResources().getString(R.string.strBackupSuccessfullyRestored), Toast.LENGTH_SHORT).show();
            } else {
                ExportUtils.showMessage(context, context.getResources().getString(R.string.strFailedToRestoreBackup));
            }
            // The dialog is dismissed after the message so it stays up for the whole task.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @SuppressWarnings("deprecation")
    public class DeleteTask extends AsyncTask<Integer, Void, File> {

        public ProgressDialog progressDialog;
        public Exception error;
        public int position;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.strDeletingBackupPleaseWait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public File doInBackground(Integer... integers) {
            // The index is kept on the task so onPostExecute can remove that same entry.
            position = integers[0];
            try {
                // The remote file is deleted by its lower-case path.
                backupStore.files().deleteV2(backups.get(position).getPathLower());
                return backupFile;
            } catch (DbxException e) {
                error = e;
            }
            return null;
        }

        @Override
        public void onPostExecute(File file) {
            super.onPostExecute(file);
            // The list entry is removed here, on the thread that draws the list, and the list is
            // refreshed whether or not the delete succeeded.
            if (error == null) {
                // remove(int) removes by index, so the list must not have changed order since the
                // delete was confirmed.
                backups.remove(position);
            }
            notifyDataSetChanged();
            if (error == null) {
                Toast.makeText(context, context.getResources().getString(R.string.strBackupSuccessfullyDeleted), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.strFailedToDeleteBackup), Toast.LENGTH_LONG).show();
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
