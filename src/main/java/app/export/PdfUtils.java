/*
 * Builds a view intent for an exported PDF and passes it to whichever app can show it, or shows a
 * toast when none can.
 */
package app.export;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Opens an exported PDF file in a viewer, as ExcelUtils.openExcelFile does for spreadsheets.
 */
public class PdfUtils {

    // Open the PDF file
    public static void openPdfFile(File file, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority must be the package name plus ".provider". FileProvider.getUriForFile
        // throws IllegalArgumentException when no provider has that authority or the file lies
        // outside its configured paths.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        intent.setDataAndType(uri, "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // Without this read grant the viewing app could not open the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Only a missing viewer is caught here; any other failure from startActivity reaches
            // the caller.
            Toast.makeText(context, "No application available to view PDF", Toast.LENGTH_SHORT).show();
        }
    }
}
