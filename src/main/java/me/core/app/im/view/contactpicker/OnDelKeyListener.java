/*
 * Callback that the input wrappers call when the user presses delete.
 */
package me.core.app.im.view.contactpicker;

public interface OnDelKeyListener {
	void onDelKey();
}
