package app.model;

/**
 * Four integer edges, stored as given; nothing checks that right ≥ left or bottom ≥ top.
 */
public class Bounds {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public Bounds(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public int getLeftNumber() {
        return left;
    }

    public int getTopNumber() {
        return top;
    }

    public int getRightNumber() {
        return right;
    }

    public int getBottomNumber() {
        return bottom;
    }
}
