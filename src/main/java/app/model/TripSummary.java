package app.model;

public class TripSummary {
    public int id;
    public String name;
    public String amountDeposited;
    public int isAdmin;
    public int expenseCount;

    /**
     * A person of a trip as the trip edit form lists it; values are stored as given.
     */
    public TripSummary(int id, String name, String amountDeposited, int isAdmin, int expenseCount) {
        this.id = id;
        this.name = name;
        this.amountDeposited = amountDeposited;
        this.isAdmin = isAdmin;
        this.expenseCount = expenseCount;
    }
}
