/*
 * Checks that queryTripsWithTotals sums only each trip's own expenses. It inserts three trips
 * under distinct created stamps and expenses for two of them, then reads the Total column back by
 * trip name.
 */
package app.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TripDatabaseHelperTest {

    @Test
    public void tripTotalsSumOnlyEachTripsOwnExpenses() {
        TripDatabaseHelper db = new TripDatabaseHelper(RuntimeEnvironment.getApplication());
        // The ninth argument is the created stamp, which findTripIdByCreatedTimeStamp looks up
        // below.
        db.insertTrip("Rome", "", "2026-05-01", "2026-05-08", "$", "USD", "", "100", "1", 0);
        db.insertTrip("Oslo", "", "2026-06-01", "2026-06-03", "$", "USD", "", "100", "2", 0);
        db.insertTrip("Lima", "", "2026-07-01", "2026-07-03", "$", "USD", "", "100", "3", 0);
        int rome = db.findTripIdByCreatedTimeStamp("1"), oslo = db.findTripIdByCreatedTimeStamp("2");
        // "1,200.50" carries a thousands separator yet must count as 1200.50, so Rome's total is
        // 1200.50 + 30 = 1230.50.
        db.insertExpense("1,200.50", "Hotel", "2026-05-02", "1", "1", 1, rome);
        db.insertExpense("30", "Taxi", "2026-05-03", "1", "1", 1, rome);
        db.insertExpense("12.25", "Lunch", "2026-06-02", "2", "2", 1, oslo);

        Map<String, String> totals = new HashMap<>();
        Cursor cursor = db.queryTripsWithTotals();
        while (cursor.moveToNext()) {
            totals.put(cursor.getString(cursor.getColumnIndex("Trip_Name")), cursor.getString(cursor.getColumnIndex("Total")));
        }
        cursor.close();
        // All three trips are listed, including the one with no expenses.
        assertEquals(3, totals.size());
        assertEquals(1230.5, Double.parseDouble(totals.get("Rome")), 0.001);
        assertEquals(12.25, Double.parseDouble(totals.get("Oslo")), 0.001);
        // The trip is present but its Total is null, not 0, because it has no expenses.
        assertNull(totals.get("Lima"));
    }
}
