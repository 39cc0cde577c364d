package app.model;

/**
 * One person's balance in a trip. totalSpent, amountSharedBy and totalDue are stored as passed,
 * not derived here; the callers add to them and work out totalDue.
 */
public class ExpenseRecord {
    public int recordId;
    public String name;
    public double amountDeposited;
    public int isAdmin;
    public double totalSpent;
    public double amountSharedBy;
    public double totalDue;
    public int expenseCount;

    public ExpenseRecord(int recordId, String name, double amountDeposited, int isAdmin, double totalSpent, double amountSharedBy, double totalDue, int expenseCount) {
        this.recordId = recordId;
        this.name = name;
        this.amountDeposited = amountDeposited;
        this.isAdmin = isAdmin;
        this.totalSpent = totalSpent;
        this.amountSharedBy = amountSharedBy;
        this.totalDue = totalDue;
        this.expenseCount = expenseCount;
    }
}
