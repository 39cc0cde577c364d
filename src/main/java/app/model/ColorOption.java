package app.model;

/**
 * Holder for a place to visit: its id, name and completed flag; nothing is validated.
 */
public class ColorOption {
    public int placeId;
    public String placeName;
    public int completedFlag;

    public ColorOption(int placeId, String placeName, int inList, int completedFlag) {
        this.placeId = placeId;
        this.placeName = placeName;
        this.completedFlag = completedFlag;
    }
}
