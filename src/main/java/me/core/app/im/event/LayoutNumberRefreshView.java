package me.core.app.im.event;

/**
 * Asks the number tab to upload the private phone list again.
 */
public class LayoutNumberRefreshView {
}
