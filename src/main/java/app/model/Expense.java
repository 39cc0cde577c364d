package app.model;

public class Expense {
    public int expenseId;
    public int categoryId;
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
    public String payerId;
    public String payerName;

    /**
     * Argument order differs from field order. The ids of the persons who share the expense are
     * not kept; their names fill sharedBy.
     */
    public Expense(int expenseId, String amount, String description, String date, String sharedByIds, String sharedBy, int categoryId,
                   String categoryName, String categoryIcon, String payerId, String payerName) {
        this.expenseId = expenseId;
        this.amount = amount;
        this.description = description;
        this.date = date;
        this.sharedBy = sharedBy;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.categoryIcon = categoryIcon;
        this.payerId = payerId;
        this.payerName = payerName;
    }
}
