package app.model;

/**
 * Public mutable holder for a category's id, title and icon name.
 */
public class TripRecord {
    public int recordId;
    public String title;
    public String iconName;

    public TripRecord(int recordId, String title, String iconName, int color, int position) {
        this.recordId = recordId;
        this.title = title;
        this.iconName = iconName;
    }
}
