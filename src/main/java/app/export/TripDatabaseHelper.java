package app.export;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * database helper class that handles interactions with the sqlite database
 *
 */

public class TripDatabaseHelper extends SQLiteOpenHelper {

    public TripDatabaseHelper(Context context) {
        // This is schema version 1. Raising this number runs onUpgrade on existing installs, which
        // deletes all stored data.
        super(context, "tripexpensemanager.sqlite", null, 1);
    }

    /**
    * create tables when the database is first created
    */
    @Override
    public void onCreate(SQLiteDatabase database) {
        // The trip's created time stamp also serves as the key that updateTrip and
        // findTripIdByCreatedTimeStamp use to find the row.
        database.execSQL("CREATE TABLE IF NOT EXISTS Trip_Table(Trip_Column_Id INTEGER PRIMARY KEY AUTOINCREMENT, Trip_Name VARCHAR, Trip_Description VARCHAR, Trip_Start_Date VARCHAR,"+
                " Trip_End_Date VARCHAR, Trip_Currency_Symbol VARCHAR, Trip_Currency_Name VARCHAR, Trip_Image VARCHAR, Trip_Budget VARCHAR, "+
                "Trip_Total_Expense VARCHAR, Trip_Created_Time_Stamp VARCHAR, Trip_Updated_Flag INTEGER)");
        database.execSQL("CREATE TABLE IF NOT EXISTS Places_To_Visit_Table(Places_To_Visit_Column_Id INTEGER PRIMARY KEY AUTOINCREMENT, Places_To_Visit_Text VARCHAR, Places_To_Visit_In_List INTEGER, Places_To_Visit_Trip_Id INTEGER, Places_To_Visit_Completed_Flag INTEGER)");
        database.execSQL("CREATE TABLE IF NOT EXISTS Person_Table(Person_Column_Id INTEGER PRIMARY KEY AUTOINCREMENT, Person_Name VARCHAR, Person_Total_Amount_Deposited VARCHAR, Person_Is_Admin INTEGER, Person_Trip_Id INTEGER)");
        database.execSQL("CREATE TABLE IF NOT EXISTS Category_Table(Category_Column_Id INTEGER PRIMARY KEY AUTOINCREMENT, Category_Name VARCHAR, Category_Icon_Name VARCHAR, Category_Color INTEGER, Category_Position_In_List INTEGER)");
        // The expense table names its trip column Trip_Column_Id, the same name Trip_Table uses
        // for its key. queryTripsWithTotals relies on this shared name to join with USING. Amounts
        // and person ids are stored as text.
        database.execSQL("CREATE TABLE IF NOT EXISTS Expense_Table(Expense_Column_Id INTEGER PRIMARY KEY AUTOINCREMENT, Expense_Amount VARCHAR, Expense_Description VARCHAR, " +
                "Expense_Date VARCHAR, Expense_Share_By_Person_Id VARCHAR, Expense_By_Person_Id VARCHAR, Expense_Category_Id INTEGER, Trip_Column_Id INTEGER)");
        database.execSQL("CREATE TABLE IF NOT EXISTS Suggestion_Table(Suggestion_Column_Id INTEGER PRIMARY KEY AUTOINCREMENT, Suggestion_Name VARCHAR)");
        database.execSQL("CREATE TABLE IF NOT EXISTS Suggestion_Description_Table(Suggestion_Description_Column_Id INTEGER PRIMARY KEY AUTOINCREMENT, Suggestion_Description_Name VARCHAR)");
    }

    /**
     * on database version upgrade drop tables and recreate them
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Every table is dropped whatever oldVersion and newVersion are, so a version bump erases
        // all trips, expenses, persons, categories and suggestions.
        database.execSQL("DROP TABLE IF EXISTS Trip_Table");
        database.execSQL("DROP TABLE IF EXISTS Places_To_Visit_Table");
        database.execSQL("DROP TABLE IF EXISTS Person_Table");
        database.execSQL("DROP TABLE IF EXISTS Category_Table");
        database.execSQL("DROP TABLE IF EXISTS Expense_Table");
        database.execSQL("DROP TABLE IF EXISTS Suggestion_Table");
        database.execSQL("DROP TABLE IF EXISTS Suggestion_Description_Table");
        // onCreate runs after the drops so the tables come back empty with the current schema. If
        // it ran before them, IF NOT EXISTS would leave the old tables in place.
        onCreate(database);
    }

    /**
     * insert a new suggestion into the suggestion table
     * @return boolean
     */
    public boolean insertSuggestion(String suggestionName) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("Suggestion_Name",suggestionName);
        // The row id from insert is not checked, so this method returns true even when the insert
        // fails.
        database.insert("Suggestion_Table", null, contentValues);
        return true;
    }

    /**
     * insert a new place to visite into the places_to_visit table
     * @return boolean
     */
    public boolean insertPlaceToVisit(String placeToVisitText, int placeToVisitInList, int placeToVisitTripId, int placeToVisitCompleted) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("Places_To_Visit_Text",placeToVisitText);
        contentValues.put("Places_To_Visit_In_List",placeToVisitInList);
        contentValues.put("Places_To_Visit_Trip_Id",placeToVisitTripId);
        contentValues.put("Places_To_Visit_Completed_Flag",placeToVisitCompleted);
        database.insert("Places_To_Visit_Table", null, contentValues);
        return true;
    }

    public boolean updatePlaceToVisitText (int placeToVisitId, String placeToVisitText) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("Places_To_Visit_Text",placeToVisitText);
        // The number of updated rows is ignored, so true is returned even when no place has this
        // id.
        database.update("Places_To_Visit_Table", contentValues, "Places_To_Visit_Column_Id = ? ", new String[] { Integer.toString(placeToVisitId) } );
        return true;
    }

    public boolean updatePlaceToVisitCompleted (int placeToVisitId, int completedFlag) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("Places_To_Visit_Completed_Flag",completedFlag);
        database.update("Places_To_Visit_Table", contentValues, "Places_To_Visit_Column_Id = ? ", new String[] { Integer.toString(placeToVisitId) } );
        return true;
    }

    /**
     * insert a new trip into the trips table
     * @return boolean
     */
    public boolean insertTrip (String tripName, String tripDescription, String tripStartDate, String tripEndDate, String tripCurrencySymbol, String tripCurrencyName, String tripImage, String tripBudget, String tripCreatedTimeStamp, int isTripUpdated) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("Trip_Name",tripName);
        contentValues.put("Trip_Description", tripDescription);
        contentValues.put("Trip_Start_Date", tripStartDate);
        contentValues.put("Trip_End_Date", tripEndDate);
        contentValues.put("Trip_Currency_Symbol", tripCurrencySymbol);
        contentValues.put("Trip_Currency_Name", tripCurrencyName);
        contentValues.put("Trip_Image", tripImage);
        contentValues.put("Trip_Budget", tripBudget);
        contentValues.put("Trip_Created_Time_Stamp", tripCreatedTimeStamp);
        contentValues.put("Trip_Updated_Flag", isTripUpdated);
        database.insert("Trip_Table", null, contentValues);
        return true;
    }

    /**
     * insert a new expense into the expenses table
     * @return boolean
     */
    public boolean insertExpense (String expenseAmount, String description, String expenseDate, String shareByPersonId, String expenseByPersonId, int expenseCategoryId, int tripId) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // Commas are removed so an amount typed with group separators, such as "1,250.50", is
        // stored as "1250.50". CAST and SUM can then read it as 1250.5 instead of stopping at the
        // comma and reading 1.
        contentValues.put("Expense_Amount", expenseAmount.replace(",", ""));
        contentValues.put("Expense_Description", description);
        contentValues.put("Expense_Date", expenseDate);
        contentValues.put("Expense_Share_By_Person_Id", shareByPersonId);
        contentValues.put("Expense_By_Person_Id", expenseByPersonId);
        contentValues.put("Expense_Category_Id", expenseCategoryId);
        contentValues.put("Trip_Column_Id", tripId);
        database.insert("Expense_Table", null, contentValues);
        return true;
    }

    /**
     * insert a new person into the person table
     * @return boolean
     */
    public boolean insertPerson (String personName, String personAmountDeposited, int personIsAdmin, int tripId) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("Person_Name",personName);
        // Commas are removed for the same reason as in insertExpense, so the stored deposit reads
        // as a number.
        contentValues.put("Person_Total_Amount_Deposited", personAmountDeposited.replace(",", ""));
        contentValues.put("Person_Is_Admin", personIsAdmin);
        contentValues.put("Person_Trip_Id", tripId);
        database.insert("Person_Table", null, contentValues);
        return true;
    }

    /**
     * insert a new category into the category table
     * @return boolean
     */
    public boolean insertCategory (String categoryName, String categoryIconName, int categoryColor, int categoryPositionInList) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("Category_Name",categoryName);
        contentValues.put("Category_Icon_Name",categoryIconName);
        contentValues.put("Category_Color",categoryColor);
        contentValues.put("Category_Position_In_List",categoryPositionInList);
        database.insert("Category_Table", null, contentValues);
        return true;
    }

    /**
     * insert a new suggestion description into the suggestion description table
     * @return boolean
     */
    public boolean insertSuggestionDescription (String expenseDescription) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("Suggestion_Description_Name",expenseDescription);
        database.insert("Suggestion_Description_Table", null, contentValues);
        return true;
    }

    /**
     * delete the selected expense by searching for its id
     * @param id the unique id of the expense to be deleted
     * @return the number of rows deleted
     */
    public Integer deleteExpense (int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The return value is 0 when no expense has this id.
        return db.delete("Expense_Table",
                "Expense_Column_Id = ? ",
                new String[] { Integer.toString(id) });
    }

    /**
     * delete the selected person by searching for its id
     * @param id the unique id of the person to be deleted
     * @return the number of rows deleted
     */
    public Integer deletePerson (int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("Person_Table",
                "Person_Column_Id = ? ",
                new String[] { Integer.toString(id) });
    }

    /**
     * delete the selected place to visit by searching for its id
     * @param id the unique id of the place to be deleted
     * @return the number of rows deleted
     */
    public Integer deletePlace (int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("Places_To_Visit_Table",
                "Places_To_Visit_Column_Id = ? ",
                new String[] { Integer.toString(id) });
    }

    /**
     * delete the selected category by searching for its id
     * @param id the unique id of the category to be deleted
     * @return the number of rows deleted
     */
    public Integer deleteCategory (int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("Category_Table",
                "Category_Column_Id = ? ",
                new String[] { Integer.toString(id) });
    }

    /**
     * delete all expenses associated with a trip using the passed in trips id
     * @param tripId the unique id of the trip
     * @return the number of rows deleted
     */
    public Integer deleteExpensesByTrip (int tripId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removing a trip's data takes this call, deletePersonsByTrip and deletePlacesByTrip
        // separately. None of them deletes the Trip_Table row.
        return db.delete("Expense_Table",
                "Trip_Column_Id = ? ",
                new String[] { Integer.toString(tripId) });
    }

    /**
     * delete all expenses associated with a category using the category id
     * @param categoryId the unique id of the category
     * @return the number of rows deleted
     */
    public Integer deleteExpensesByCategory (int categoryId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // deleteCategory leaves its expenses in place, and this call removes them by category id.
        return db.delete("Expense_Table",
                "Expense_Category_Id = ? ",
                new String[] { Integer.toString(categoryId) });
    }

    /**
     * delete all persons associated with a trip using the passed in trips id
     * @param tripId the unique id of the trip
     * @return the number of rows deleted
     */
    public Integer deletePersonsByTrip (int tripId) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("Person_Table",
                "Person_Trip_Id = ? ",
                new String[] { Integer.toString(tripId) });
    }

    /**
     * delete all places items associated with a trip using the passed in trips id
     * @param tripId the unique id of the trip
     * @return the number of rows deleted
     */
    public Integer deletePlacesByTrip (int tripId) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("Places_To_Visit_Table",
                "Places_To_Visit_Trip_Id = ? ",
                new String[] { Integer.toString(tripId) });
    }

    /**
     * check if the category already exists in the database, using case ignore
     * @param categoryName the name of the category to search for
     * @return boolean if the category name already exists in the database
     */
    public boolean categoryExists(String categoryName) {
        SQLiteDatabase db = this.getReadableDatabase();
        // COLLATE NOCASE makes "Food" match "food", but it folds only ASCII letters. A null name
        // is passed as the text "null" by String.valueOf.
        Cursor cursor = db.rawQuery("select Category_Icon_Name from Category_Table WHERE Category_Name = ?" + "  COLLATE NOCASE", new String[] { String.valueOf(categoryName) });
        // The cursor is closed on both the found and the not-found path before returning.
        if (cursor != null) {
            //move the cursor's pointer to position zero.
            if (cursor.moveToFirst()) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    /**
     * check if the suggestion already exists in the database, using case ignore
     * @param suggestionName the name of the suggestion to search for
     * @return boolean if the suggestion name already exists in the database
     */
    public boolean suggestionExists(String suggestionName) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Matching ignores ASCII letter case, the same as categoryExists.
        Cursor cursor = db.rawQuery("select Suggestion_Name from Suggestion_Table WHERE Suggestion_Name = ?" + "  COLLATE NOCASE", new String[] { String.valueOf(suggestionName) });
        if (cursor != null) {
            //move the cursor's pointer to position zero.
            if (cursor.moveToFirst()) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    /**
     * check if the suggestion description already exists in the database, using case ignore
     * @param suggestionDescription the description of the suggestion to search for
     * @return boolean if the suggestion description already exists in the database
     */
    public boolean suggestionDescriptionExists(String suggestionDescription) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Matching ignores ASCII letter case, the same as categoryExists.
        Cursor cursor = db.rawQuery("select Suggestion_Description_Name from Suggestion_Description_Table WHERE Suggestion_Description_Name = ?" + "  COLLATE NOCASE", new String[] { String.valueOf(suggestionDescription) });
        if (cursor != null) {
            //move the cursor's pointer to position zero.
            if (cursor.moveToFirst()) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    /**
     * get all categories
     * @return cursor containing the expectant data
     */
    public Cursor queryAllCategories() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Names are sorted ignoring letter case, so "apple" and "Banana" are ordered
        // alphabetically.
        Cursor cursor = db.rawQuery("select * from Category_Table ORDER BY Category_Name " + " COLLATE NOCASE" + " ASC", null);
        return cursor;
    }

    /**
     * get all suggestions
     * @return cursor containing the expectant data
     */
    public Cursor queryAllSuggestions() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from Suggestion_Table", null);
        return cursor;
    }

    /**
     * get category using the categories id
     * @param categoryId the id of the category to get
     * @return cursor containing the expectant data
     */
    public Cursor queryCategoryById(int categoryId) {
        SQLiteDatabase db = this.getReadableDatabase();
        // The id is written as a quoted literal. SQLite applies the INTEGER column's affinity to
        // it, so '5' still matches the stored 5.
        Cursor cursor = db.rawQuery("select * from Category_Table WHERE Category_Column_Id=" + "'" + categoryId + "'", null);
        return cursor;
    }

    public Cursor queryPlacesToVisitByTrip(int tripId) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Rows are ordered by the completed flag, so rows with flag 0 are listed before rows with
        // flag 1.
        Cursor cursor = db.rawQuery("select * from Places_To_Visit_Table WHERE Places_To_Visit_Trip_Id=" + "'" + tripId + "'"
                + " ORDER BY Places_To_Visit_Completed_Flag ASC",null);
        return cursor;
    }


    /**
     * get person using the persons id
     * @param personId the id of the person to get
     * @return cursor containing the expectant data
     */
    public Cursor queryPersonById(String personId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from Person_Table WHERE Person_Column_Id=?", new String[] { String.valueOf(personId) });
        return cursor;
    }

    /**
     * get all the persons associated with a trip using the trips id
     * @param tripId the id of the trip to search for
     * @return cursor containing the expectant data
     */
    public Cursor queryPersonsByTrip(int tripId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from Person_Table WHERE Person_Trip_Id=" + "'" + tripId + "'"
                + "  ORDER BY Person_Name " + " COLLATE NOCASE" + " ASC",null);
        return cursor;
    }

    /**
     * get all the persons associated with a trip, who are admins, using the trips id
     * @param tripId the id of the trip to search for
     * @return cursor containing the expectant data
     */
    public Cursor queryAdminsByTrip(int tripId) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Only persons whose admin flag equals 1 are returned.
        Cursor cursor = db.rawQuery("select * from Person_Table WHERE Person_Trip_Id=" + "'" + tripId + "'" + " AND Person_Is_Admin=" + "'" + 1 + "'",null);
        return cursor;
    }

    /**
     * update the person admin flag using the personId
     * @param personId the id of the person to be updated
     * @return boolean
     */
    public boolean updatePersonAdminFlag (int personId, int personIsAdmin) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("Person_Is_Admin", personIsAdmin);
        // A 1 in Person_Is_Admin is what queryAdminsByTrip selects on.
        database.update("Person_Table", contentValues, "Person_Column_Id = ? ", new String[] { Integer.toString(personId)} );
        return true;
    }

    /**
     * update the tripUpdatedFlag of a trip using the trip id
     * @param tripId the id of the trip to be updated
     * @return boolean
     */
    public boolean updateTripUpdatedFlag (int tripId, int tripUpdatedFlag) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("Trip_Updated_Flag", tripUpdatedFlag);
        database.update("Trip_Table", contentValues, "Trip_Column_Id = ? ", new String[] { Integer.toString(tripId)} );
        return true;
    }


    /**
     * The trip row is found by its created time stamp, not its id. Every row with that stamp is
     * changed. Trip_Updated_Flag and the stamp itself are left as they are.
     */
    public boolean updateTrip (String createdTimeStamp, String tripName, String tripDescription, String tripStartDate, String tripEndDate, String tripCurrencySymbol, String tripCurrencyName, String tripImage, String tripBudget) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("Trip_Name", tripName);
        contentValues.put("Trip_Description", tripDescription);
        contentValues.put("Trip_Start_Date", tripStartDate);
        contentValues.put("Trip_End_Date", tripEndDate);
        contentValues.put("Trip_Currency_Symbol", tripCurrencySymbol);
        contentValues.put("Trip_Currency_Name", tripCurrencyName);
        contentValues.put("Trip_Image", tripImage);
        contentValues.put("Trip_Budget", tripBudget);
        database.update("Trip_Table", contentValues, "Trip_Created_Time_Stamp = ? ", new String[] { createdTimeStamp} );
        return true;
    }

    /**
     * update the selected person using the persons id
     * @param personId the id of the person to be updated
     * @return boolean
     */
    public boolean updatePerson (int personId, String personName, String personAmountDeposited, int personIsAdmin, int tripId) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("Person_Name", personName);
        contentValues.put("Person_Total_Amount_Deposited", personAmountDeposited.replace(",", ""));
        contentValues.put("Person_Is_Admin", personIsAdmin);
        contentValues.put("Person_Trip_Id", tripId);
        // Passing a different tripId moves the person to that trip.
        database.update("Person_Table", contentValues, "Person_Column_Id = ? ", new String[] { Integer.toString(personId)} );
        return true;
    }
    /**
     * get trip using the trips id
     * @param tripId the id of the trip to get
     * @return cursor containing the expectant data
     */
    public Cursor queryTripById(int tripId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from Trip_Table WHERE Trip_Column_Id=" + "'" + tripId + "'", null);
        return cursor;
    }

    /**
     * get trip id using the trips TripCreatedTimeStamp
     * @param tripCreatedTimeStamp the created time stamp of the trip to find
     * @return int the trip id found using the timeStamp, or -1
     */
    public int findTripIdByCreatedTimeStamp(String tripCreatedTimeStamp) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select Trip_Column_Id from Trip_Table WHERE Trip_Created_Time_Stamp=?", new String[] { String.valueOf(tripCreatedTimeStamp) });
        int tripId = -1;
        if (cursor != null) {
            // If several trips share the same stamp, the id of the last returned row wins. The
            // result stays -1 when no row matches.
            if (cursor.moveToLast()) {
                tripId = cursor.getInt(cursor.getColumnIndex("Trip_Column_Id"));
            }
            cursor.close();
        }
        return tripId;
    }

    /**
     * get category Id using the category name
     * @param categoryName the name of the category to get the id for
     * @return int the id of the supplied category name
     */
    public int findCategoryIdByName(String categoryName) {
        SQLiteDatabase db = this.getReadableDatabase();
        // This lookup has no COLLATE NOCASE, so it is case-sensitive. A name that categoryExists
        // reports as present can still give -1 here when only the letter case differs.
        Cursor cursor = db.rawQuery("SELECT Category_Column_Id FROM Category_Table WHERE Category_Name=?", new String[] { String.valueOf(categoryName) });
        int categoryId = -1;
        if (cursor != null) {
            //move the cursor's pointer to position zero.
            if (cursor.moveToFirst()) {
                categoryId = cursor.getInt(cursor.getColumnIndex("Category_Column_Id"));
            }
            cursor.close();
        }
        return categoryId;
    }

    /**
     * get person id using the persons name
     * @param personName the name of the person to get the id for
     * @return int the id of the supplied person name
     */
    public int findPersonIdByName(int tripId, String personName) {
        SQLiteDatabase db = this.getReadableDatabase();
        // The name is matched ignoring letter case, and the trip id is compared as quoted text.
        // When names repeat, the last matching row's id is returned, and -1 when there is none.
        Cursor cursor = db.rawQuery("select Person_Column_Id from Person_Table WHERE Person_Name = ?" + "  COLLATE NOCASE AND Person_Trip_Id = " + "'" + tripId + "'" + "  COLLATE NOCASE", new String[] { String.valueOf(personName) });
        int personId = -1;
        if (cursor != null) {
            if (cursor.moveToLast()) {
                personId = cursor.getInt(cursor.getColumnIndex("Person_Column_Id"));
            }
            cursor.close();
        }
        return personId;
    }

    /**
     * get person name using the persons id
     * @param personId the id of the person to get the name for
     * @return String the name of the person, or an empty string
     */
    public String findPersonNameById(int tripId, String personId) {
        SQLiteDatabase db = this.getReadableDatabase();
        // The person name stays empty when no row matches both the id and the trip.
        Cursor cursor = db.rawQuery("select Person_Name from Person_Table WHERE Person_Column_Id = ?" + "  COLLATE NOCASE AND Person_Trip_Id = " + "'" + tripId + "'" + "  COLLATE NOCASE", new String[] { String.valueOf(personId) });
        String personName = "";
        if (cursor != null) {
            if (cursor.moveToLast()) {
                personName = cursor.getString(cursor.getColumnIndex("Person_Name"));
            }
            cursor.close();
        }
        return personName;
    }

    /**
     * update the category using the category id
     * @param categoryName the new name to use
     * @param categoryDrawableName the new name to use to find the icon used in the db
     * @param categoryId the id of the category to update
     * @return boolean
     */
    public boolean updateCategory (String categoryName, String categoryDrawableName, int categoryId) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("Category_Name",categoryName);
        contentValues.put("Category_Icon_Name",categoryDrawableName);
        database.update("Category_Table", contentValues, "Category_Column_Id = ? ", new String[] { Integer.toString(categoryId) } );
        return true;
    }

    /**
     * get trip currency symbol using the trip id
     * @param tripId the id of the trip to get the currency for
     * @return String the symbol of the trip currency, "$" if not found
     */
    public String getTripCurrencySymbol(int tripId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select Trip_Currency_Symbol from Trip_Table WHERE Trip_Column_Id=" + "'" + tripId + "'", null);
        // "$" is returned when no trip has this id.
        String currencySymbol = "$";
        if (cursor != null) {
            if (cursor.moveToLast()) {
                currencySymbol = cursor.getString(cursor.getColumnIndex("Trip_Currency_Symbol"));
            }
            cursor.close();
        }
        return currencySymbol;
    }

    /**
     * get all trips with the sum of their expenses
     * @return cursor containing the expectant data
     */
    public Cursor queryTripsWithTotals() {
        SQLiteDatabase db = this.getReadableDatabase();
        // The LEFT JOIN keeps trips that have no expenses, and their Total comes back NULL rather
        // than 0. SUM converts the text amounts to numbers, which is why insertExpense strips
        // commas. The USING join leaves one Trip_Column_Id column in the result. Start dates are
        // text, so they are ordered by string comparison.
        Cursor cursor = db.rawQuery("select *,SUM(tableExpense.Expense_Amount) as Total from Trip_Table tableTrip LEFT JOIN Expense_Table tableExpense USING(Trip_Column_Id) GROUP BY tableTrip.Trip_Column_Id ORDER BY tableTrip.Trip_Start_Date ASC",null);
        return cursor;
    }

    /**
     * get all expenses associated with a trip where the SharedByPersonIds contains the personId
     * @return cursor containing the expectant data
     */
    public Cursor queryExpensesSharedByPersonInTrip(int personId, int tripId) {
        SQLiteDatabase db = this.getReadableDatabase();
        // The % on both sides of LIKE matches the id's digits anywhere in the stored share text,
        // within the given trip.
        Cursor cursor = db.rawQuery("select * from Expense_Table WHERE Expense_Share_By_Person_Id LIKE " + "'%" + personId + "%'" + " AND Trip_Column_Id=" + "'" + tripId + "'",null);
        return cursor;
    }

    /**
     * get all expenses associated with a person using the persons id
     * @param personId the id of the person to get expenses for
     * @return cursor containing the expectant data
     */
    public Cursor queryExpensesByPerson(int personId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from Expense_Table WHERE Expense_By_Person_Id=" + "'" + personId + "'",null);
        return cursor;
    }

    /**
     * get all expenses associated with a trip using the trip id
     * @param tripId the id of the trip to get expenses for
     * @return cursor containing the expectant data
     */
    public Cursor queryExpensesByTrip(int tripId) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Dates are sorted as text, so the order is chronological only when the stored format
        // sorts that way.
        Cursor cursor = db.rawQuery("select * from Expense_Table WHERE Trip_Column_Id=" + "'" + tripId + "'"
                + " ORDER BY Expense_Date " + " COLLATE NOCASE" + " ASC",null);
        return cursor;
    }

    /**
     * get all expenses associated with a trip using the trip id... orderBy expense amount
     * @param tripId the id of the trip to get expenses for
     * @return cursor containing the expectant data
     */
    public Cursor queryExpensesByTripSortedByAmount(int tripId) {
        SQLiteDatabase db = this.getReadableDatabase();
        // CAST compares amounts as numbers: "9.5" sorts before "10", whereas as text "10" would
        // come first. Expenses with equal amounts are then listed by date text, latest first.
        Cursor cursor = db.rawQuery("select * from Expense_Table WHERE Trip_Column_Id=" + "'" + tripId + "'"
                + " ORDER BY CAST(Expense_Amount AS FLOAT) ASC"
                + ", Expense_Date " + " COLLATE NOCASE" + " DESC",null);
        return cursor;
    }

    /**
     * get all expenses associated with a category using the category id
     * @param categoryId the id of the category to get expenses for
     * @return cursor containing the expectant data
     */
    public Cursor queryExpensesByCategory(int categoryId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from Expense_Table WHERE Expense_Category_Id=" + "'" + categoryId + "'",null);
        return cursor;
    }

}
