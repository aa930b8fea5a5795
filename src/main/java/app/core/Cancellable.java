/*
 * Lets a running task be asked whether it has been cancelled.
 */
package app.core;

public interface Cancellable {
    boolean isCancelled();
}
