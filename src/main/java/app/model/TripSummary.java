package app.model;

public class TripSummary {
    public int tripId;
    public String title;
    public String subtitle;
    public int startDay;
    public int endDay;

    /**
     * Values are stored as given, with no check that endDay is not before startDay.
     */
    public TripSummary(int tripId, String title, String subtitle, int startDay, int endDay) {
        this.tripId = tripId;
        this.title = title;
        this.subtitle = subtitle;
        this.startDay = startDay;
        this.endDay = endDay;
    }
}
