package app.model;

/**
 * Holder for an id, label and colour value; nothing is validated.
 */
public class ColorOption {
    public int colorId;
    public String label;
    public int colorRes;

    public ColorOption(int colorId, String label, int icon, int colorRes) {
        this.colorId = colorId;
        this.label = label;
        this.colorRes = colorRes;
    }
}
