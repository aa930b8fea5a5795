/*
 * The two scaling modes for putting an image into its view.
 */
package app.core;

/**
 * How an image is scaled into its view: wholly inside it, or filling it with the rest cropped.
 */
public enum ScaleType {
    FIT_INSIDE, CROP
}
