/*
 * Binds a trip's expenses to list rows and drives the edit and delete actions for each row.
 * getView fills a recycled row through its ViewHolder and tags the menu button and the card with
 * the row position, which showItemMenu and showDetailsDialog read back to pick the expense.
 * Editing starts TripExpensesEditActivity with the expense as Gson JSON and the trip id. Deleting
 * goes through a confirmation dialog to deleteExpense, which removes the expense from the database
 * and from the shared list, then refreshes the list and the widget. The expenses list is held by
 * reference, so a removal here also shows in the caller's list.
 */
package app.trip.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import androidx.appcompat.widget.PopupMenu;

import app.model.Expense;
import app.model.TripMember;
import app.export.ExportUtils;
import app.export.TripDatabaseHelper;

import com.dev.tripexpensemanager.R;
import com.dev.tripexpensemanager.TripExpensesEditActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

public class TripExpenseAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<Expense> expenses;
    public TripDatabaseHelper database;
    public ArrayList<TripMember> members;
    public String currencySymbol;
    public int tripId;
    public int themeColor;

    /**
     * members is used only for its size, to decide when an expense counts as shared by all.
     */
    public TripExpenseAdapter(Context context, ArrayList<Expense> expenses, ArrayList<TripMember> members, String currencySymbol,
                              int tripId, int themeColor) {
        this.context = context;
        this.expenses = expenses;
        this.members = members;
        // Each adapter creates its own database helper on the given context, and deleteExpense
        // uses it.
        this.database = new TripDatabaseHelper(context);
        this.currencySymbol = currencySymbol;
        this.tripId = tripId;
        this.themeColor = themeColor;
    }

    @Override
    public int getCount() {
        return this.expenses.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A null convertView means there is no recycled row, so the layout is inflated and its
        // views are cached in a ViewHolder stored as the tag; later calls reuse that holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(R.layout.activity_trip_expenses_list_list_items, parent, false);
            viewHolder.descriptionView = convertView.findViewById(R.id.textViewDescription);
            viewHolder.amountView = convertView.findViewById(R.id.textViewAmount);
            viewHolder.dateView = convertView.findViewById(R.id.textViewDate);
            viewHolder.categoryView = convertView.findViewById(R.id.textViewCategory);
            viewHolder.expenseByView = convertView.findViewById(R.id.textViewExpenseBy);
            viewHolder.shareByView = convertView.findViewById(R.id.textViewExpenseShareBy);
            viewHolder.menuButton = convertView.findViewById(R.id.imageViewMenu);
            viewHolder.circleView = convertView.findViewById(R.id.imageViewCircle);
            viewHolder.categoryIconView = convertView.findViewById(R.id.imageViewCatIcon);
            viewHolder.cardView = convertView.findViewById(R.id.cardView1);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Every field is set on each bind, because a recycled row still shows the previous
        // expense's values.
        viewHolder.menuButton.setColorFilter(ContextCompat.getColor(context, R.color.textColorDark));
        viewHolder.descriptionView.setText(expenses.get(position).description);
        // amount is a string and must parse as a double, or parseDouble throws
        // NumberFormatException; the currency symbol goes before the formatted number.
        viewHolder.amountView.setText(currencySymbol.concat(ExportUtils.formatAmount(Double.parseDouble(expenses.get(position).amount))));
        viewHolder.dateView.setText(expenses.get(position).date);
        viewHolder.categoryView.setText(expenses.get(position).categoryName);

        // This view shows the payer's name.
        viewHolder.expenseByView.setText(expenses.get(position).payerName);
        // Both the dot colour and the icon are looked up from the category icon name, not from the
        // category id.
        viewHolder.circleView.setColorFilter(ExportUtils.getCategoryColor(expenses.get(position).categoryIcon));

        viewHolder.categoryIconView.setImageResource(ExportUtils.getDrawableResId(context, expenses.get(position).categoryIcon));
        viewHolder.categoryIconView.setColorFilter(ContextCompat.getColor(context, R.color.colorWhite));
        String shareBy;
        String txtAll = context.getString(R.string.strAll);

        // Compare if number of shared members is equal to total number of trip members
        ArrayList<String> sharedMembers = new ArrayList<>(Arrays.asList(expenses.get(position).sharedBy.split("\\s*,\\s*")));

        // For example, sharedBy "Ann, Bob" splits into 2 names: with 3 members the names are
        // shown, and with 2 or fewer the All text is shown. An empty sharedBy still splits into
        // one empty name.
        if (sharedMembers.size() < members.size()) {
            shareBy = expenses.get(position).sharedBy;
        } else {
            shareBy = txtAll;
        }

        viewHolder.shareByView.setText(shareBy);
        // The position goes into the view's tag so the shared click handlers know which expense
        // was tapped; it is set again on every bind because recycled views move between positions.
        viewHolder.menuButton.setTag(position);
        viewHolder.menuButton.setOnClickListener(this::showItemMenu);

        viewHolder.cardView.setTag(position);
        viewHolder.cardView.setOnClickListener(view -> showDetailsDialog(position, view));

        return convertView;
    }

    public class ViewHolder {
        public TextView amountView;
        public TextView dateView;
        public TextView descriptionView;
        public CardView cardView;
        public TextView categoryView;
        public TextView expenseByView;
        public TextView shareByView;
        public ImageView menuButton;
        public ImageView circleView;
        public ImageView categoryIconView;
    }

    /**
     * Returns true for every item, including ids it does not handle, so each click is reported as
     * consumed.
     */
    public boolean handleMenuItem(int pos, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.actionEdit:
                // Open ExpensesEdit activity for selected expense item
                Intent intent = new Intent(context, TripExpensesEditActivity.class);
                // The whole expense is sent as JSON under EXPENSE_DATA, with the trip id under
                // TRIP_ID.
                intent.putExtra("EXPENSE_DATA", new Gson().toJson(expenses.get(pos)));
                intent.putExtra("TRIP_ID", tripId);
                context.startActivity(intent);
                return true;

            case R.id.actionDelete:
                showDeleteConfirmation(pos);
                return true;

            default:
                break;
        }
        return true;
    }

    /**
     * Builds a message with the description and the formatted amount in bold, then asks before
     * deleting; only the yes button deletes, and no just closes the dialog.
     */
    public final void showDeleteConfirmation(final int pos) {
        String deleteTitle = context.getString(R.string.strAreYouSureYouWantToDelete)
                .concat(" <b>")
                .concat(expenses.get(pos).description)
                .concat("</b> ")
                .concat(context.getString(R.string.strOf))
                .concat(" <b>")
                .concat(currencySymbol).concat(ExportUtils.formatAmount(Double.parseDouble(expenses.get(pos).amount)))
                .concat("</b> ")
                .concat(context.getString(R.string.strFromExpenseList));

        // Html.fromHtml turns the bold tags into styled text for the dialog message.
        Spanned txtDeleteTitle = Html.fromHtml(deleteTitle);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(context.getString(R.string.strDelete));
        builder.setMessage(txtDeleteTitle);
        builder.setPositiveButton(android.R.string.yes, (dialog, which) -> deleteExpense(pos, dialog, which));
        builder.setNegativeButton(android.R.string.no, null);
        builder.show();
    }

    // CUSTOM DIALOG FOR EXPENSE TRANSACTION DETAILS
    public void showDetailsDialog(final int pos, View view) {
        // posi comes from the card's tag, which getView sets to the same position it passes here
        // as pos, so the two are equal.
        int posi = (int) view.getTag();

        final Dialog dialog = new Dialog(context);
        // The window feature has to be requested before setContentView, because Android does not
        // accept it once content is set.
        dialog.requestWindowFeature(Window.FEATURE_ACTION_BAR);
        dialog.setContentView(R.layout.dialog_expense_transaction_details);
        // getWindow can be null, so the full-width layout is applied only when a window exists.
        if (dialog.getWindow() != null)
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout layTop = dialog.findViewById(R.id.layTop);
        // The header and the transfer icon both take the theme colour passed to the adapter.
        layTop.setBackgroundColor(themeColor);

        ImageView dialogCategoryIcon = dialog.findViewById(R.id.imageViewCategoryIcon);

        ImageView imageViewTransIcon = dialog.findViewById(R.id.imageViewTransGrey);
        imageViewTransIcon.setColorFilter(themeColor);

        ImageView imageViewCloseDialog = dialog.findViewById(R.id.imageViewCloseDialog);
        TextView dialogCategoryName = dialog.findViewById(R.id.textViewCategoryName);
        TextView dialogDescription = dialog.findViewById(R.id.textViewDescription);
        TextView dialogDate = dialog.findViewById(R.id.textViewDate);
        TextView dialogPaidBy = dialog.findViewById(R.id.textViewExpenseBy);
        TextView dialogShareBy = dialog.findViewById(R.id.textViewShareBy);
        TextView dialogAmount = dialog.findViewById(R.id.textViewAmount);
        TextView dialogTxtEdit = dialog.findViewById(R.id.textViewEdit);
        TextView dialogTxtDelete = dialog.findViewById(R.id.textViewDelete);

        imageViewCloseDialog.setOnClickListener(view1 -> dialog.dismiss());

        // Starts the same edit screen as the popup menu's edit item, then closes the details
        // dialog.
        dialogTxtEdit.setOnClickListener(view1 -> {
            // Open Expenses Edit activity for selected expense item
            Intent intent = new Intent(context, TripExpensesEditActivity.class);
            intent.putExtra("EXPENSE_DATA", new Gson().toJson(expenses.get(posi)));
            intent.putExtra("TRIP_ID", tripId);
            context.startActivity(intent);
            dialog.dismiss();
        });

        // The delete text gets a listener that holds this adapter, the position and the dialog.
        dialogTxtDelete.setOnClickListener(new DialogButtonListener(this, posi, dialog));

        // Set Category color, icon and label
        dialogCategoryIcon.setColorFilter(ExportUtils.getCategoryColor(expenses.get(posi).categoryIcon));
        dialogCategoryIcon.setImageResource(ExportUtils.getDrawableResId(context, expenses.get(posi).categoryIcon));
        dialogCategoryIcon.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhite));
        dialogCategoryName.setText(expenses.get(posi).categoryName);
        dialogDescription.setText(expenses.get(posi).description);
        dialogDate.setText(expenses.get(posi).date);
        dialogPaidBy.setText(expenses.get(posi).payerName);
        dialogAmount.setText(currencySymbol.concat(ExportUtils.formatAmount(Double.parseDouble(expenses.get(posi).amount))));

        // Show "All" when the expense is shared by every trip member
        String shareBy;
        String txtAll = context.getString(R.string.strAll);
        ArrayList<String> sharedMembers = new ArrayList<>(Arrays.asList(expenses.get(posi).sharedBy.split("\\s*,\\s*")));

        // This uses the same split and count rule as getView; pos and posi hold the same position
        // here.
        if (sharedMembers.size() < members.size()) {
            shareBy = expenses.get(pos).sharedBy;
        } else {
            shareBy = txtAll;
        }
        dialogShareBy.setText(shareBy);

        dialog.show();
    }

    /**
     * Deletes by the expense's database id before removing it from the list, because removing it
     * first would shift the next item into pos. The trip's updated flag is set to 0 after each
     * deletion.
     */
    public void deleteExpense(int pos, DialogInterface dialog, int which) {
        database.deleteExpense(expenses.get(pos).expenseId);
        database.updateTripUpdatedFlag(tripId, 0);
        expenses.remove(pos);
        // Redraws the list, then calls ExportUtils.updateLargeWidget so the widget reflects the
        // deletion.
        this.notifyDataSetChanged();
        ExportUtils.updateLargeWidget(context);

        // When no expenses are left the hosting screen is closed; context must be an Activity
        // here, or the cast throws ClassCastException.
        if (expenses.size() == 0) {
            ((Activity) context).finish();
        }
    }

    public void showItemMenu(View view) {
        // Reads the row position that getView stored in the button's tag and passes it, with this
        // adapter, to the menu click listener.
        int position = (int) view.getTag();
        PopupMenu popup = new PopupMenu(context, view);
        popup.inflate(R.menu.menu_edit_delete);
        popup.setOnMenuItemClickListener(new MenuItemClickListener(this, position));
        popup.show();
    }
}
