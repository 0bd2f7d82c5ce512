/*
 * Adds event-handling and UI-refresh callbacks, each taking an integer code and a parameter.
 */
package me.core.app.im.manager;

public interface EventListener extends UiEventListener {
    void handleEvent(int eventType, Object param);
    void handleRefreshUI(int event, Object param);
}
