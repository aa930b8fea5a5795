/*
 * Holds a mutable, app-wide default browser name shared by all callers.
 */
package app.core;

public class BrowserDefaults {
    public static String defaultBrowser = "Browser";
}
