/*
 * Anything that exposes an int identifier through getId.
 */
package app.core;

public interface Identified {
    int getId();
}
