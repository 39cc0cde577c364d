/*
 * Writes the cells of one expense row or one category-total row into a sheet the caller supplies,
 * at a row index the caller picks, and opens a finished spreadsheet in another app. Both row
 * helpers put the shared static amountPrefix in front of amounts formatted by
 * ExportUtils.formatAmount.
 */
package app.export;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.model.CategoryTotal;
import app.model.Expense;

import com.dev.tripexpensemanager.R;

import java.io.File;

import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WriteException;

public class ExcelUtils
    implements DateFormats {

	/**
	 * This mutable static prefix goes before every amount both row methods write. It is empty by
	 * default, and once set it stays for every later row and export in the process.
	 */
	public static String amountPrefix = "";

    /**
     * Fills columns 0 to 4 of the given row with the date, category name, sharedBy text,
     * description and formatted amount. A WriteException from addCell goes to the caller.
     */
    public static void addExpenseRows(WritableSheet sheet, int row, Expense expense) throws WriteException {
		Label transactionDateCell, categoryCell, memberCell,
				descriptionCell, amountCell;

		String shares = expense.sharedBy;

		transactionDateCell = new Label(0, row, expense.date);
		sheet.addCell(transactionDateCell);

		categoryCell = new Label(1, row, expense.categoryName);
		sheet.addCell(categoryCell);

		memberCell = new Label(2, row, shares);
		sheet.addCell(memberCell);

		descriptionCell = new Label(3, row, expense.description);
		sheet.addCell(descriptionCell);

		// The stored amount text is parsed as a double. Non-numeric text throws
		// NumberFormatException, and a null amount throws NullPointerException.
		amountCell = new Label(4, row, amountPrefix + ExportUtils.formatAmount((Double.parseDouble(expense.amount))));
		sheet.addCell(amountCell);
	}

	public static void addSummaryRows(WritableSheet sheet, int row, CategoryTotal summary, Context context) throws WriteException {
		Label categoryCell, transactionNumberCell, amountSpentCell;

		categoryCell = new Label(0, row, summary.categoryName);
		sheet.addCell(categoryCell);

		// A count of exactly 1 takes the singular string, and every other count, 0 included, takes
		// the plural. The replace drops a ".0", so a whole count that prints as 3.0 shows as 3.
		if (summary.count ==  1) {
			transactionNumberCell = new Label(1, row, String.valueOf(summary.count).replace(".0", "") + " " + context.getString(R.string.strTransaction));
			sheet.addCell(transactionNumberCell);
		} else {
			transactionNumberCell = new Label(1, row, String.valueOf(summary.count).replace(".0", "") + " " + context.getString(R.string.strTransactions));
			sheet.addCell(transactionNumberCell);
		}

		amountSpentCell = new Label(2, row, amountPrefix + ExportUtils.formatAmount(summary.total));
		sheet.addCell(amountSpentCell);

	}

	// Open the Excel file
	public static void openExcelFile(Context context, File file) {
        // getUriForFile throws IllegalArgumentException unless a FileProvider is registered under
        // packageName + ".provider" with paths covering the file. The read grant lets the viewing
        // app open that content URI.
        Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        intent.setDataAndType(uri, "application/vnd.ms-excel");
        // setFlags replaces any flags set before it, so it must come before the addFlags calls.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getString(R.string.strNoApplicationAvailableToViewExcel), Toast.LENGTH_SHORT).show();
        }
    }

}
