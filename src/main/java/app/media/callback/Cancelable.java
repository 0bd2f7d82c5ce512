/*
 * Contract for a task that can be started and later cancelled.
 */
package app.media.callback;

public interface Cancelable {
    public void start();
    public void cancel();
}
