/*
 * Drives the new-trip form through its change-image dialog to check that both image sources end up
 * in the trip's own image file with the larger side at 800 pixels, and that saving the trip stores
 * that file's URI. Native graphics mode makes the JPEG files that are written and decoded real.
 * pickSource opens the source chooser and returns the intent the form started, and the test feeds
 * a result back for it.
 */
package com.dev.tripexpensemanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import app.export.TripDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TripImageTest {

    /**
     * Writes a blank ARGB bitmap of the given size as a JPEG at quality 90, so only its dimensions
     * matter to the checks.
     */
    private static void writeJpeg(File file, int width, int height) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Decodes the file's bytes and returns the larger of width and height, which is what the
     * scaling checks compare against 800.
     */
    private static int largerSide(File file) throws Exception {
        byte[] bytes = java.nio.file.Files.readAllBytes(file.toPath());
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return Math.max(bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Clicks the change-image row, then picks the dialog entry at position which (0 is the gallery
     * chooser, 1 the camera, as the test asserts) and returns the intent the form started.
     */
    private static Intent pickSource(Activity form, int which) {
        form.findViewById(R.id.layChangeImage).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        return shadowOf(form).getNextStartedActivity();
    }

    @Test
    public void cameraPhotoAndGalleryPickAreScaledIntoTheTripsImage() throws Exception {
        Activity main = AppStart.launch();
        main.findViewById(R.id.fabAddNewTrip).performClick();
        TripAddNewActivity form = (TripAddNewActivity) AppStart.start(shadowOf(main).getNextStartedActivity());

        Intent camera = pickSource(form, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent is expected to write into the form's imageFile, so the test stands in
        // for the camera by writing a 1600x1200 JPEG there before delivering the result.
        File photo = form.imageFile;
        writeJpeg(photo, 1600, 1200);
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        // 1600x1200 is scaled down so that its larger side becomes 800.
        assertEquals(800, largerSide(photo));

        File picked = new File(form.getCacheDir(), "picked.jpg");
        writeJpeg(picked, 40, 100);
        // Deleting the camera output means the next 800 check can only pass if the gallery result
        // rewrote the trip's image file, this time scaling a 40x100 image up.
        photo.delete();
        Intent gallery = pickSource(form, 0);
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(800, largerSide(photo));

        ((EditText) form.findViewById(R.id.editTextTripName)).setText("Oslo");
        form.findViewById(R.id.imageViewAddPerson).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editTextPersonName)).setText("Ann");
        ShadowDialog.getLatestDialog().findViewById(R.id.textViewOK).performClick();
        // Selects the first person as admin, without which the form refuses to save.
        form.onPersonItemClick(null, null, 0, 0);
        form.findViewById(R.id.btnSaveTrip).performClick();
        // Only one trip has been saved, so the first row is the one the form wrote.
        Cursor trip = new TripDatabaseHelper(form).getReadableDatabase().rawQuery("select Trip_Image from Trip_Table", null);
        trip.moveToFirst();
        assertEquals(Uri.fromFile(photo).toString(), trip.getString(0));
        trip.close();
    }
}
