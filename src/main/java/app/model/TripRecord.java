package app.model;

/**
 * Public mutable holder for a record's id, title and note.
 */
public class TripRecord {
    public int recordId;
    public String title;
    public String note;

    public TripRecord(int recordId, String title, String note, int photoId, int bookmarkId) {
        this.recordId = recordId;
        this.title = title;
        this.note = note;
    }
}
