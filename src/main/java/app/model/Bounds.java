package app.model;

/**
 * One app theme: its primary, dark and background colours and its theme number, stored as given.
 */
public class Bounds {
    public int colorPrimary;
    public int colorPrimaryDark;
    public int colorBackground;
    public int themeNumber;

    public Bounds(int colorPrimary, int colorPrimaryDark, int colorBackground, int themeNumber) {
        this.colorPrimary = colorPrimary;
        this.colorPrimaryDark = colorPrimaryDark;
        this.colorBackground = colorBackground;
        this.themeNumber = themeNumber;
    }

    public int getColorPrimary() {
        return colorPrimary;
    }

    public int getColorPrimaryDark() {
        return colorPrimaryDark;
    }

    public int getColorBackground() {
        return colorBackground;
    }

    public int getThemeNumber() {
        return themeNumber;
    }
}
