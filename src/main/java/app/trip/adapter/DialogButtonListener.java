package app.trip.adapter;

import android.app.Dialog;
import android.view.View;

/**
 * Click listener that asks the {@link TripExpenseAdapter} to confirm deleting the item at the
 * given position and then dismisses the dialog it was attached to.
 */
public final class DialogButtonListener implements View.OnClickListener {

    public final Dialog dialog;
    public final TripExpenseAdapter owner;
    public final int position;

    @Override
    public final void onClick(View view) {
        // The position was captured at construction and is not re-read, so it must still match the
        // intended item when the button is clicked.
        owner.showDeleteConfirmation(position);
        dialog.dismiss();
    }

    public DialogButtonListener(TripExpenseAdapter owner, int position, Dialog dialog) {
        this.owner = owner;
        this.position = position;
        this.dialog = dialog;
    }
}
