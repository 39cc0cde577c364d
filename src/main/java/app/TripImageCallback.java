package app;

import android.view.View;

import com.dev.tripexpensemanager.TripExpensesActivity;
import com.squareup.picasso.Callback;

/**
 * Hides the trip dashboard's progress bar once Picasso has loaded the trip image or failed to.
 */
public class TripImageCallback implements Callback {
    public TripExpensesActivity activity;

    public TripImageCallback(TripExpensesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        activity.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onError(Exception e) {
        activity.progressBar.setVisibility(View.GONE);
    }
}
