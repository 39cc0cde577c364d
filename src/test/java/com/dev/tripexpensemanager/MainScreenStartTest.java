/*
 * Checks a fresh start: AppStart.launch returns a MainActivity, the database already holds the 18
 * default categories, and the no-trips panel is visible because no trip exists yet.
 */
package com.dev.tripexpensemanager;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.export.TripDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class MainScreenStartTest {

    @Test
    public void launcherOpensMainScreenWithDefaultCategoriesAndNoTrips() throws Exception {
        Activity activity = AppStart.launch();

        assertEquals(MainActivity.class, activity.getClass());
        Cursor categories = new TripDatabaseHelper(activity).queryAllCategories();
        assertEquals(18, categories.getCount());
        categories.close();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layNoTripsFound).getVisibility());
    }
}
