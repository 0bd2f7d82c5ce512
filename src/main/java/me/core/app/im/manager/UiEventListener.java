package me.core.app.im.manager;

/**
 * A screen registered with UiEventDispatcher under an event key.
 */
public interface UiEventListener {
	void handleEvent(int eventType, Object data);

	void handleRefreshUI(int eventType, Object data);
}
