/*
 * Callback interface with one method, onHidden, for notifying that a layout was hidden.
 */
package me.core.app.im.layouts;

public  interface LayoutVisibilityListener {
    void onHidden();
}
