/*
 * Checks, under Robolectric, where the trip backup workbook puts each value. It exports a small
 * trip and reads the file back with jxl. The test fixes the layout: file name from trip name and
 * code, trip fields in row 0, members from row 2, then a places header with its rows and an
 * expenses header with its rows, and no further rows.
 */
package app.export;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import app.model.ColorOption;
import app.model.Expense;
import app.model.Trip;
import app.model.TripMember;
import jxl.Sheet;
import jxl.Workbook;

@RunWith(RobolectricTestRunner.class)
public class ExcelExporterTest {

    @Test
    public void backupHoldsEachValueWhereTheRestoreReadsIt() throws Exception {
        Trip trip = new Trip(4, "Rome", "Spring", "2026-05-01", "2026-05-08", "$", "USD - United States Dollar - $",
                "file:///photo.jpg", "900", 0, "1700000000000");
        ArrayList<TripMember> persons = new ArrayList<>(Arrays.asList(
                new TripMember(1, "Ann", "100", 1), new TripMember(2, "Bob", "50", 0)));
        ArrayList<ColorOption> places = new ArrayList<>(Arrays.asList(new ColorOption(7, "Colosseum", 0, 1)));
        ArrayList<Expense> expenses = new ArrayList<>(Arrays.asList(new Expense(9, "42.5", "Dinner", "2026-05-02",
                "1,2", "Ann,Bob", 3, "Food", "icn_category_food", "2", "Bob")));

        File file = ExcelExporter.exportTripToExcel(RuntimeEnvironment.getApplication(), trip, persons, expenses, places);

        // The name is the trip name, an underscore and the trip code, with a .txt extension even
        // though the content opens as an Excel workbook.
        assertEquals("Rome_1700000000000.txt", file.getName());
        Sheet sheet = Workbook.getWorkbook(file).getSheet(0);
        String[] tripRow = {"Rome", "Spring", "2026-05-01", "2026-05-08", "$", "USD - United States Dollar - $", "file:///photo.jpg", "900"};
        // Trip fields fill columns 1 to 8 in constructor order, from name to budget; column 0 is
        // not checked.
        for (int column = 1; column <= 8; column++) {
            assertEquals(tripRow[column - 1], sheet.getCell(column, 0).getContents());
        }
        // Each member row holds name, deposit and admin flag in columns 1 to 3, so the second
        // member lands in row 3.
        assertEquals("Ann", sheet.getCell(1, 2).getContents());
        assertEquals("100", sheet.getCell(2, 2).getContents());
        assertEquals("1", sheet.getCell(3, 2).getContents());
        assertEquals("Bob", sheet.getCell(1, 3).getContents());
        // Section headers sit in column 0 and their data begins one row below, from column 1.
        assertEquals("Places to visit", sheet.getCell(0, 4).getContents());
        assertEquals("Colosseum", sheet.getCell(1, 5).getContents());
        assertEquals("1", sheet.getCell(2, 5).getContents());
        assertEquals("Expenses", sheet.getCell(0, 6).getContents());
        // The workbook holds the shared-by and payer names, not the member ids "1,2" and "2" the
        // Expense also carries.
        String[] expenseRow = {"42.5", "Dinner", "2026-05-02", "Ann,Bob", "Bob", "Food", "icn_category_food"};
        for (int column = 1; column <= 7; column++) {
            assertEquals(expenseRow[column - 1], sheet.getCell(column, 7).getContents());
        }
        // Eight rows: the trip, one unchecked row, two members, the places header with one place,
        // and the expenses header with one expense.
        assertEquals(8, sheet.getRows());
    }
}
