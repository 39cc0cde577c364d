/*
 * Static helpers used by the export screens and other parts of the app. They show result dialogs
 * that open or share an exported PDF or Excel file, read and write values in one private
 * SharedPreferences file, and schedule a one-shot reminder alarm at the next occurrence of a time
 * of day. They also convert date text between the formats of the implemented DateFormats
 * interface, format amounts, create and transform photo files and bitmaps, and map category icon
 * names to colors. The methods hold no state of their own. The pieces they share are the
 * preference file name "sharedpreferences", the FileProvider authority built from the package
 * name, and the date format constants.
 */
package app.export;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.media.ExifInterface;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.dev.tripexpensemanager.R;
import com.dev.tripexpensemanager.utils.AlertReceiver;
import com.dev.tripexpensemanager.widget_large.MyWidgetProviderLarge;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ExportUtils
    implements DateFormats{

    // Show the Export result dialog
    public static void showExportDialog(final Context context,
                                        final File file,
                                        final boolean isPDF) {
        // Three buttons: neutral cancels, positive opens the file with PdfUtils or ExcelUtils
        // depending on isPDF, and negative shares it. The share path picks its MIME type from the
        // file extension, not from isPDF. Each handler dismisses the dialog itself.
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle(context.getString(R.string.strChooseAction));
        dialog.setMessage(context.getString(R.string.strSuccessfullyCreatedFileIn));
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(R.string.strCancel),
            (dialogInterface, which) -> dialog.dismiss());
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.strOpen),
            (dialogInterface, which) -> {
                if (isPDF) {
                    PdfUtils.openPdfFile(file, context);
                } else {
                    ExcelUtils.openExcelFile(context, file);
                }
                dialog.dismiss();//Hide dialog
            });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.strShare),
            (dialogInterface, which) -> shareFile(context, file, dialog, dialogInterface, which));
        dialog.show();
    }

    /**
     * showMessage and showNotice both show a message with a single OK button whose listener is
     * empty, because an AlertDialog button already dismisses the dialog. The only difference is
     * create().show() here against builder.show() there, which does the same two steps.
     */
    public static void showMessage(final Context context, String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, (dialogInterface, which) -> {
        });
        builder.create().show();
    }

    public static void showNotice(final Context context, String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, (dialogInterface, which) -> {
        });
        builder.show();
    }

    // Share the exported file
    public static void shareFile(final Context context,
                                  final File file,
                                  final AlertDialog dialog,
                                  DialogInterface dialogInterface,
                                  int which) {
        // Needs the same FileProvider authority, packageName + ".provider", as
        // ExcelUtils.openExcelFile. getUriForFile throws IllegalArgumentException when no
        // registered provider path covers the file.
        Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);// Add data to the intent, the receiving app will decide
        // The receiving apps are chosen by this type string: the PDF type for a PDF export, else the
        // Excel type.
        shareIntent.setType(file.getName().endsWith(".pdf") ? "application/pdf" : "application/vnd.ms-excel");
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);// Share the exported file
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.strExpenseRecord));
        // The body joins the generated-from string, the app name, the download label and the store
        // URL string. The package name is appended straight after that URL with no separator.
        String shareBody = context.getString(R.string.strFileGeneratedFrom) + " " + context.getString(R.string.app_name) + ".\n\n " + context.getString(R.string.strDownloadLink) + " " + context.getString(R.string.strPlayStoreURL) + context.getPackageName();
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        context.startActivity(shareIntent);
        dialog.dismiss();//Hide dialog
    }

    /**
     * Writes to the same private "sharedpreferences" file that getIntPreference reads. apply saves
     * in the background, so reads in this process see the new value at once even before it is on
     * disk.
     */
    public static void saveIntPreference(Context context, String key, int value) {
        SharedPreferences sharedpreferences = context.getSharedPreferences("sharedpreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Sets one exact RTC alarm that broadcasts to AlertReceiver. Request code 121 and the same
     * Intent make getBroadcast hand back a matching PendingIntent each call, so a new schedule
     * replaces the previous alarm instead of adding a second one. RTC alarms do not wake the
     * device; they are delivered when it is next awake.
     */
    public static void scheduleAlarm(Context context, String reminderTime) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if(alarmManager!=null) {
            PendingIntent alarmIntent;
            alarmIntent = PendingIntent.getBroadcast(context, 121, new Intent(context, AlertReceiver.class), 0);
            Date date = new Date();
            try {
                date = timeFormat.parse(reminderTime);
                // The parsed time lies on 1 Jan 1970: move it to its next coming occurrence,
                // today if still ahead, else tomorrow.
                Calendar time = Calendar.getInstance();
                // Only the hour and minute of the parsed time are copied onto today's date, and
                // seconds and milliseconds are set to zero.
                time.setTime(date);
                Calendar next = Calendar.getInstance();
                next.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
                next.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
                next.set(Calendar.SECOND, 0);
                next.set(Calendar.MILLISECOND, 0);
                // Example: a reminder at 08:30 checked at 09:00 is not after now, so it moves to
                // 08:30 tomorrow. Checked at 07:00, it stays at 08:30 today. A reminder equal to
                // the current minute also moves a day ahead.
                if (!next.after(Calendar.getInstance()))
                    next.add(Calendar.DAY_OF_MONTH, 1);
                date = next.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Setting the alarm
            Calendar calendar = Calendar.getInstance();
            // When parsing failed, date still holds the current time. Zeroing its seconds and
            // milliseconds puts it at or before now, which is why the check below rejects it.
            calendar.setTimeInMillis(date.getTime());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            Calendar now = Calendar.getInstance();
            // Only times strictly after now are scheduled; only an unparsed time (now) fails here.
            if (calendar.getTimeInMillis() > now.getTimeInMillis())
                alarmManager.setExact(AlarmManager.RTC, calendar.getTimeInMillis(), alarmIntent);// Set reminder
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 90, replacing any file already at tempFile, and returns
     * a file-scheme Uri for that path. Failures are only logged, and the Uri is returned even when
     * nothing was written.
     */
    public static Uri saveBitmapToFile(Bitmap bitmap, File tempFile) {
        try {
            FileOutputStream outputStream = new FileOutputStream(tempFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG,  90, outputStream);
            outputStream.close();
        } catch (FileNotFoundException e) {
            Log.d("TAG", "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d("TAG", "Error accessing file: " + e.getMessage());
        }
        return Uri.fromFile(tempFile);
    }

    /**
     * Refreshes every placed large widget by calling onUpdate directly on a new provider instance.
     * When no large widget is placed, nothing runs.
     */
    public static void updateLargeWidget(Context context){
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
        int[] ids = widgetManager.getAppWidgetIds(new ComponentName(context, MyWidgetProviderLarge.class));
        if (ids.length > 0) {
            new MyWidgetProviderLarge().onUpdate(context, widgetManager, ids);
        }
    }


    /**
     * Parses with dayMonthYearFormat and reformats with isoDateFormat. Unparseable text prints the
     * exception and yields the current date instead, so a date string always comes back. Null
     * input throws NullPointerException from parse.
     */
    public static String toStorageDate(String date) {
        Date displayDate = new Date();
        String returnedDate;
        try {
            displayDate = dayMonthYearFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        returnedDate = isoDateFormat.format(displayDate);
        return returnedDate;
    }

    /**
     * The reverse of toStorageDate: it parses with isoDateFormat and formats with
     * dayMonthYearFormat, falling back to the current date the same way.
     */
    public static String toDisplayDate(String date) {
        Date storageDate = new Date();
        String returnedDate;
        try {
            storageDate = isoDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        returnedDate = dayMonthYearFormat.format(storageDate);
        return returnedDate;
    }

    /**
     * Parses with isoDateFormat and formats with shortMonthYearFormat. Unparseable text falls back
     * to the current date, as in toStorageDate.
     */
    public static String toAltDate(String date) {
        Date alternateDate = new Date();
        String returnedDate;
        try {
            alternateDate = isoDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        returnedDate = shortMonthYearFormat.format(alternateDate);
        return returnedDate;
    }

    /**
     * The pattern groups every three digits, keeps at most two decimals, drops trailing zeros and
     * rounds half-even, using the default locale's separators. In an English locale 1234.5 gives
     * "1,234.5", 1234.567 gives "1,234.57", 2.0 gives "2" and 0.125 gives "0.12".
     */
    public static String formatAmount(double amount) {
        return new DecimalFormat("#,###.##").format(amount);
    }

    /**
     * Uses the measured size, so the view must be measured first; a zero width or height makes
     * createBitmap throw IllegalArgumentException. layout places the view at 0,0 at that size so
     * draw renders it into the top-left of the bitmap.
     */
    public static Bitmap captureView(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.draw(c);
        return bitmap;
    }

    /**
     * Maps a category icon name to a fixed color int through Color.parseColor. A name with no case
     * returns 0, which as ARGB is fully transparent. A null name throws NullPointerException from
     * the string switch.
     */
    public static int getCategoryColor(String category) {
        int color = 0;
        switch(category) {

            case "icn_category_sandal":
                color = Color.parseColor("#DD2C00");
                break;
            case "icn_category_label":
                color = Color.parseColor("#64DD17");
                break;
            case "icn_category_flight":
                color = Color.parseColor("#0097A7");
                break;
            case "icn_category_home":
                color = Color.parseColor("#43A047");
                break;
            case "icn_category_rugby":
                color = Color.parseColor("#757575");
                break;
            case "icn_category_fuel":
                color = Color.parseColor("#00BFA5");
                break;
            case "icn_category_baseball":
                color = Color.parseColor("#EF5350");
                break;
            case "icn_category_tshirt":
                color = Color.parseColor("#00E676");
                break;
            case "icn_category_pets":
                color = Color.parseColor("#69F0AE");
                break;
            case "icn_category_bicycle":
                color = Color.parseColor("#FF4081");
                break;
            case "icn_category_tickets":
                color = Color.parseColor("#FBC02D");
                break;
            case "icn_category_fun":
                color = Color.parseColor("#009688");
                break;
            case "icn_category_tip":
                color = Color.parseColor("#0D47A1");
                break;
            case "icn_category_football":
                color = Color.parseColor("#00E5FF");
                break;
            case "icn_category_health":
                color = Color.parseColor("#00C853");
                break;
            case "icn_category_food":
                color = Color.parseColor("#006064");
                break;
            case "icn_category_cloths":
                color = Color.parseColor("#304FFE");
                break;
            case "icn_category_pizza":
                color = Color.parseColor("#FF6E40");
                break;
            case "icn_category_boat":
                color = Color.parseColor("#D81B60");
                break;
            case "icn_category_telephone":
                color = Color.parseColor("#7D4427");
                break;
            case "icn_category_education":
                color = Color.parseColor("#01579B");
                break;
            case "icn_category_cricket":
                color = Color.parseColor("#F06292");
                break;
            case "icn_category_mechanic":
                color = Color.parseColor("#558B2F");
                break;
            case "icn_category_cake2":
                color = Color.parseColor("#7E57C2");
                break;
            case "icn_category_hotel":
                color = Color.parseColor("#1B5E20");
                break;
            case "icn_category_beer":
                color = Color.parseColor("#C51162");
                break;
            case "icn_category_factory":
                color = Color.parseColor("#00B0FF");
                break;
            case "icn_category_train":
                color = Color.parseColor("#E65100");
                break;
            case "icn_category_plumber":
                color = Color.parseColor("#546E7A");
                break;
            case "icn_category_restaurant":
                color = Color.parseColor("#795548");
                break;
            case "icn_category_taxi":
                color = Color.parseColor("#F57F17");
                break;
            case "icn_category_personal":
                color = Color.parseColor("#C0CA33");
                break;
            case "icn_category_merchandise":
                color = Color.parseColor("#827717");
                break;
            case "icn_category_glass":
                color = Color.parseColor("#00796B");
                break;
            case "icn_category_call_center":
                color = Color.parseColor("#5E35B1");
                break;
            case "icn_category_gift":
                color = Color.parseColor("#4DB6AC");
                break;
            case "icn_category_transport":
                color = Color.parseColor("#FFC107");
                break;
            case "icn_category_shoes":
                color = Color.parseColor("#E64A19");
                break;
            case "icn_category_drinks":
                color = Color.parseColor("#FF9800");
                break;
            case "icn_category_bus":
                color = Color.parseColor("#8E24AA");
                break;
            case "icn_category_car":
                color = Color.parseColor("#29B6F6");
                break;
            case "icn_category_road":
                color = Color.parseColor("#424242");
                break;
            case "icn_category_mechanic_tools":
                color = Color.parseColor("#33691E");
                break;
            case "icn_category_dress":
                color = Color.parseColor("#1E88E5");
                break;
            case "icn_category_scooter":
                color = Color.parseColor("#BF360C");
                break;
            case "icn_category_school":
                color = Color.parseColor("#FF3D00");
                break;
            case "icn_category_headphone":
                color = Color.parseColor("#00695C");
                break;
            case "icn_category_question":
                color = Color.parseColor("#FDD835");
                break;
            case "icn_category_restaurant2":
                color = Color.parseColor("#A1887F");
                break;
            case "icn_category_bank":
                color = Color.parseColor("#3BFFEB");
                break;
            case "icn_category_dumbbell":
                color = Color.parseColor("#448AFF");
                break;
            case "icn_category_laptop":
                color = Color.parseColor("#81D681");
                break;
            case "icn_category_bike":
                color = Color.parseColor("#1E4B63");
                break;
            case "icn_category_mobile":
                color = Color.parseColor("#003B46");
                break;
            case "icn_category_book":
                color = Color.parseColor("#ba68c8");
                break;
            case "icn_category_computer":
                color = Color.parseColor("#EB3BFF");
                break;
            case "icn_category_shopping":
                color = Color.parseColor("#ED5752");
                break;
            case "icn_category_bed":
                color = Color.parseColor("#FF1744");
                break;
            case "icn_category_movie":
                color = Color.parseColor("#F52549");
                break;
            case "icn_category_basketball":
                color = Color.parseColor("#C62828");
                break;
        }
        return color;
    }

    // Create a photo filename based on current time
    public static File createPhotoFile(Context context) {
        // Names have the shape MEDIA_ddMMyyyy_HHmmss_SSS.jpg, so two calls get different names
        // unless they fall in the same millisecond. Locale.ENGLISH keeps the digits ASCII whatever
        // the device locale. Only the directory is created on disk, not the file.
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("ddMMyyyy_HHmmss_SSS", Locale.ENGLISH);
        String timeStamp = timeStampFormat.format(new Date());
        String filename = "MEDIA_" + timeStamp + ".jpg";// Filename
        if (!new File(getMediaDirectory(context)).exists()) {
            boolean dirCreated = new File(getMediaDirectory(context)).mkdirs();
            Log.d("DIR", String.valueOf(dirCreated));
        }
        return new File(getMediaDirectory(context) + File.separator + filename);
    }

    // Create a photo filename based on the given name
    public static File createNamedPhotoFile(Context context, String name) {
        // Unlike createPhotoFile, the caller's name fixes the path, so calling again with the same
        // name returns the same file.
        String filename = "MEDIA_" + name + ".jpg";// Filename
        if (!new File(getMediaDirectory(context)).exists()) {
            boolean dirCreated = new File(getMediaDirectory(context)).mkdirs();
            Log.d("DIR", String.valueOf(dirCreated));
        }
        return new File(getMediaDirectory(context) + File.separator + filename);
    }

    // Return media directory
    public static String getMediaDirectory(Context context) {
        // Index 0 is the primary storage entry among the app-specific external directories, and
        // its absolute path is returned.
        File[] files = ContextCompat.getExternalFilesDirs(context, null);
        return files[0].getAbsolutePath();
    }

    /**
     * Looks the name up among this package's drawables. getIdentifier returns 0 when no drawable
     * has that name.
     */
    public static int getDrawableResId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable",
            context.getPackageName());
    }

    // Scale Bitmap so that its larger dimension equals maxDimension
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxDimension) {
        int destWidth, destHeight;
        // Example: 4000x3000 with maxDimension 1000 gives a ratio of about 1.333, so the width
        // becomes 1000 and the height (int)750.0, which is 750. A 3000x4000 bitmap goes to the
        // else branch and becomes 750x1000, and a square one becomes maxDimension on both sides.
        // The int cast truncates, and a bitmap smaller than maxDimension is scaled up.
        float aspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();
        if (aspectRatio > 1) {
            destWidth = maxDimension;
            destHeight = (int) (destWidth / aspectRatio);
        } else {
            destHeight = maxDimension;
            destWidth = (int) (destHeight * aspectRatio);
        }
        return Bitmap.createScaledBitmap(bitmap, destWidth,
                destHeight, true);
    }

    // Rotate a camera photo upright by the EXIF orientation stored in its file
    public static Bitmap rotateImageIfRequired(String path, Bitmap bitmap) throws IOException {
        // A missing orientation tag defaults to normal, which is 0 degrees. Only the three plain
        // rotation values rotate the bitmap. Mirrored or transposed values map to 0, and the input
        // bitmap is returned unchanged. When rotated, a new bitmap is returned and the input is
        // left as it was.
        int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degrees == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Parses with dayMonthYearFormat and returns the day of the month, 1 to 31. It returns 0 when
     * the text does not parse.
     */
    public static int getDayOfMonth(String date) {
        int day = 0;
        Date dateValue = null;
        try {
            dateValue = dayMonthYearFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (dateValue != null) {
            Calendar calendarDate = Calendar.getInstance();
            calendarDate.setTime(dateValue);
            day = calendarDate.get(Calendar.DAY_OF_MONTH);
        }
        return day;
    }

    /**
     * Calendar.MONTH counts from 0, so January is 0. A failed parse also returns 0.
     */
    public static int getMonthOfDate(String date) {
        int month = 0;
        Date dateValue = null;
        try {
            dateValue = dayMonthYearFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (dateValue != null) {
            Calendar calendarDate = Calendar.getInstance();
            calendarDate.setTime(dateValue);
            month = calendarDate.get(Calendar.MONTH);
        }
        return month;
    }

    /**
     * Returns the calendar year of the parsed date, or 0 when the text does not parse.
     */
    public static int getYearOfDate(String date) {
        int year = 0;
        Date dateValue = null;
        try {
            dateValue = dayMonthYearFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (dateValue != null) {
            Calendar calendarDate = Calendar.getInstance();
            calendarDate.setTime(dateValue);
            year = calendarDate.get(Calendar.YEAR);
        }
        return year;
    }

    /**
     * Returns true only when an active network exists and reports itself connected. With no active
     * network the result is false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

    /**
     * Reads from the same private "sharedpreferences" file the save methods write to, returning
     * the default when the key is absent.
     */
    public static String getStringPreference(Context context, String key, String defaultStringValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sharedpreferences", Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, defaultStringValue);
    }

    /**
     * getInt throws ClassCastException if the key holds a value that is not an int.
     */
    public static int getIntPreference(Context context, String key, int defaultIntValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sharedpreferences", Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, defaultIntValue);
    }

    /**
     * Like saveIntPreference, this writes to the shared "sharedpreferences" file and commits with
     * apply.
     */
    public static void saveStringPreference(Context context, String key, String value) {
        SharedPreferences sharedpreferences = context.getSharedPreferences("sharedpreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

}
