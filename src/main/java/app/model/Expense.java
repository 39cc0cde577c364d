package app.model;

public class Expense {
    public int expenseId;
    public int tripId;
    /**
     * Kept as text; the list adapter parses it with Double.parseDouble, so it must be a numeric
     * string.
     */
    public String amount;
    public String description;
    public String date;
    /**
     * A comma-separated list of names. The adapter splits it on commas with surrounding spaces and
     * compares the count with the member count.
     */
    public String sharedBy;
    public String categoryName;
    public String categoryIcon;
    public String payer;
    public String currency;

    /**
     * Argument order differs from field order: amount comes before description, and the shareBy
     * argument fills sharedBy.
     */
    public Expense(int expenseId, String amount, String description, String date, String paidBy, String shareBy, int tripId,
                   String categoryName, String categoryIcon, String payer, String currency) {
        this.expenseId = expenseId;
        this.amount = amount;
        this.description = description;
        this.date = date;
        this.sharedBy = shareBy;
        this.tripId = tripId;
        this.categoryName = categoryName;
        this.categoryIcon = categoryIcon;
        this.payer = payer;
        this.currency = currency;
    }
}
