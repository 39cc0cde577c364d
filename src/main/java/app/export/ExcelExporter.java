/*
 * Writes one trip's details, members, places to visit and expenses into a single worksheet of a
 * jxl workbook in the app's storage, and returns the file's path. exportTripToExcel picks the
 * directory, names the file after the trip, then fills the sheet from the top with one running row
 * counter before writing and closing the workbook. Each list section starts with a localized
 * header row and follows the previous section with no gap, so where a section lands depends on how
 * many items came before it. The same path is returned whether or not the writing succeeded.
 */
package app.export;

import android.content.Context;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.model.ColorOption;
import app.model.Expense;
import app.model.Trip;
import app.model.TripMember;

import com.dev.tripexpensemanager.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

public class ExcelExporter
	implements DateFormats {

    /**
     * Layout traced for 3 members and 2 places: row 0 holds the trip fields in columns 0 to 8, row
     * 1 the person header, rows 2 to 4 the members, row 5 the places header, rows 6 and 7 the
     * places, row 8 the expenses header, and expenses start at row 9. An empty list still gets its
     * header row, so with no members the places header lands on row 2.
     */
    public static File exportTripToExcel(final Context context,
                             Trip trip,
                             ArrayList<TripMember> members,
                             ArrayList<Expense> expenses,
                             ArrayList<ColorOption> places) {

        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);

        // Create directory if it does not exist.
        File excelFile;// File path
        // Index 0 of the external files dirs is primary storage, or null while it is unavailable;
        // then the app's internal files directory is used. The directory is created if it is missing.
        File file = dirs[0] != null ? dirs[0] : context.getFilesDir();

        // The result of mkdirs is only logged, and the export goes on either way.
        if (!file.exists()) {
            boolean dirCreated = file.mkdirs();
            Log.d("CREATE DIR", String.valueOf(dirCreated));
        }

        // Both name and tripCode must be non-null, because String.concat throws
        // NullPointerException when called on null or given null. A trip named Goa with code AB12
        // gives the base name Goa_AB12, so the same name and code always map to the same path.
        String code = trip.tripCode;
        String tripName = trip.name;

        // File name based on trip details
        String uniqueRef = tripName.concat("_".concat(code));

        excelFile = new File(file, uniqueRef + ".txt");//Extension

        WritableWorkbook workbook;
        // Only an IOException while creating the workbook leaves early, returning the path with
        // nothing written. Every other path reaches the write below with workbook assigned.
        try {
            WorkbookSettings settings = new WorkbookSettings();
			workbook = Workbook.createWorkbook(excelFile, settings);
            WritableSheet worksheet;
            worksheet = workbook.createSheet(context.getString(R.string.strExpenseRecord), 0);

            // Trip details in the first row
            Label tripIdCell, tripNameCell, tripDescCell, tripStartDateCell, tripEndDateCell, tripCurrencySymbolCell, tripCurrencyNameCell, tripImageCell, tripBudgetCell;
            // A WriteException from any addCell stops filling the sheet at that cell. The cells
            // added before it are kept, and the workbook is still written and closed below.
            try {
                tripIdCell = new Label(0, 0, String.valueOf(trip.id));
                worksheet.addCell(tripIdCell);
                tripNameCell = new Label(1, 0, trip.name);
                worksheet.addCell(tripNameCell);
                tripDescCell = new Label(2, 0, trip.description);
                worksheet.addCell(tripDescCell);
                tripStartDateCell = new Label(3, 0, trip.startDate);
                worksheet.addCell(tripStartDateCell);
                tripEndDateCell = new Label(4, 0, trip.endDate);
                worksheet.addCell(tripEndDateCell);
                tripCurrencySymbolCell = new Label(5, 0, trip.currencySymbol);
                worksheet.addCell(tripCurrencySymbolCell);
                tripCurrencyNameCell = new Label(6, 0, trip.currencyName);
                worksheet.addCell(tripCurrencyNameCell);
                tripImageCell = new Label(7, 0, trip.image);
                worksheet.addCell(tripImageCell);
                tripBudgetCell = new Label(8, 0, trip.budget);
                worksheet.addCell(tripBudgetCell);

                Label personNameHeader, personNameCell, personDepositCell, memberAdminCell, memberIdCell;
                personNameHeader = new Label(0, 1, context.getString(R.string.strPerson));
                worksheet.addCell(personNameHeader);

                // This one counter is shared by all three loops. Each loop leaves it one past its
                // last row, which is where the next header goes.
                int row = 2;// Row index
                // Each member fills columns 0 to 3 with id, name, deposit and the admin flag. The
                // id and the flag become text through String.valueOf.
                for (TripMember item : members) {
                    // Creating cells to write in
                    memberIdCell = new Label(0, row, String.valueOf(item.memberId));
                    worksheet.addCell(memberIdCell);
                    personNameCell = new Label(1, row, item.name);
                    worksheet.addCell(personNameCell);
                    personDepositCell = new Label(2, row, item.deposit);
                    worksheet.addCell(personDepositCell);
                    memberAdminCell = new Label(3, row, String.valueOf(item.isAdmin));
                    worksheet.addCell(memberAdminCell);
                    row++;
                }

                Label placesHeader, placeIdCell, placeNameCell, placeCompletedCell;
                placesHeader = new Label(0, row, context.getString(R.string.strPlacesToVisit));
                worksheet.addCell(placesHeader);
                row++;// Move to the next row

                for (ColorOption item : places) {
                    // Creating cells to write in
                    placeIdCell = new Label(0, row, String.valueOf(item.placeId));
                    worksheet.addCell(placeIdCell);
                    placeNameCell = new Label(1, row, item.placeName);
                    worksheet.addCell(placeNameCell);
                    placeCompletedCell = new Label(2, row, String.valueOf(item.completedFlag));
                    worksheet.addCell(placeCompletedCell);
                    row++;
                }

                Label expenseId, amountCell, descriptionCell, dateCell, sharesCell, categoryIconCell, categoryCell, payerCell;
                Label expensesHeader;
                expensesHeader = new Label(0, row, context.getString(R.string.strExpenses));
                worksheet.addCell(expensesHeader);
                row++;// Move to the next row

                // Expense columns: 0 id, 1 amount, 2 description, 3 date, 4 sharedBy, 5 payer
                // name, 6 category name, 7 category icon. The cells are added out of column order,
                // but each Label carries its own column, so the order of the addCell calls does
                // not change the layout.
                for (Expense item : expenses) {
                    //Create cells to write in
                    expenseId = new Label(0, row, String.valueOf(item.expenseId));
                    worksheet.addCell(expenseId);
                    amountCell = new Label(1, row, item.amount);
                    worksheet.addCell(amountCell);
                    descriptionCell = new Label(2, row, item.description);
                    worksheet.addCell(descriptionCell);
                    dateCell = new Label(3, row, item.date);
                    worksheet.addCell(dateCell);
                    sharesCell = new Label(4, row, item.sharedBy);
                    worksheet.addCell(sharesCell);
                    categoryIconCell = new Label(7, row, item.categoryIcon);
                    worksheet.addCell(categoryIconCell);
                    categoryCell = new Label(6, row, item.categoryName);
                    worksheet.addCell(categoryCell);
                    payerCell = new Label(5, row, item.payerName);
                    worksheet.addCell(payerCell);
                    row++;
                }
            } catch (WriteException e1) {

                e1.printStackTrace();
            }

        } catch (IOException e) {
            e.printStackTrace();
            return excelFile;
        }

        // If write throws, close is skipped. Exceptions here are only printed, and the method
        // returns the same path as on success, so the return value does not show whether the file
        // is complete.
        try {
            // Write out the workbook
            workbook.write();

            workbook.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (WriteException e) {

            e.printStackTrace();
        }
        return excelFile;
    }
}
