package app.model;

/**
 * A trip as the screens show it. Dates are in whatever form the caller built it with ("dd MMM yyyy"
 * for display, "yyyy-MM-dd" as stored); image is the trip photo's Uri text or ""; tripCode is the
 * created time stamp, which names the backup file and the trip photo. Plain fields, so Gson can
 * carry it between screens.
 */
public class Trip {
    public int id;
    public String name;
    public String description;
    public String startDate;
    public String endDate;
    public String currencySymbol;
    public String currencyName;
    public String image;
    public String budget;
    public double totalExpense;
    public String tripCode;

    public Trip(int id, String name, String description, String startDate, String endDate, String currencySymbol,
                String currencyName, String image, String budget, double totalExpense, String tripCode) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.startDate = startDate;
        this.endDate = endDate;
        this.currencySymbol = currencySymbol;
        this.currencyName = currencyName;
        this.image = image;
        this.budget = budget;
        this.totalExpense = totalExpense;
        this.tripCode = tripCode;
    }
}
