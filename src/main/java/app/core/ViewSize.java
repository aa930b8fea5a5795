/*
 * Immutable width and height pair; nothing checks or clamps the values, so zero or negative sizes
 * pass through as given.
 */
package app.core;

/**
 * Width and height of the view an image is loaded into; zero or less when the view has no size yet.
 */
public class ViewSize {
    private final int width;
    private final int height;

    public ViewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
