/*
 * Returns the given class unchanged, so the class itself is its tag.
 */
package app.core;

/**
 * The tag by which the VPN engine knows a class of the app.
 */
public final class ClassTags {

    public static Class<?> forClass(Class<?> cls) {
        return cls;
    }
}
