package app.trip.adapter;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

/**
 * Forwards popup menu item clicks to the {@link TripExpenseAdapter} together with the
 * position of the item the menu belongs to.
 */
public final class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

    public final int position;
    public final TripExpenseAdapter owner;

    /**
     * The position is fixed when the listener is created, so it must be rebuilt if the row moves.
     */
    public MenuItemClickListener(TripExpenseAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        owner.handleMenuItem(position, item);
        // Returning true reports every click as consumed, whatever the adapter did with it.
        return true;
    }
}
