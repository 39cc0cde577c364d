package app.model;

/**
 * total is stored as passed, not derived here. For example, amount 100, tax 5 and discount 10 keep
 * whatever total the caller supplies.
 */
public class ExpenseRecord {
    public int recordId;
    public String description;
    public double amount;
    public int categoryId;
    public double tax;
    public double discount;
    public double total;
    public int dateMillis;

    public ExpenseRecord(int recordId, String description, double amount, int categoryId, double tax, double discount, double total, int dateMillis) {
        this.recordId = recordId;
        this.description = description;
        this.amount = amount;
        this.categoryId = categoryId;
        this.tax = tax;
        this.discount = discount;
        this.total = total;
        this.dateMillis = dateMillis;
    }
}
