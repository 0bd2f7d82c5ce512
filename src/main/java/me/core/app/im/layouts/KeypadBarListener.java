/*
 * Contract for a keypad page: back handling, rebinding listeners, setting visibility and handling
 * touch.
 */
package me.core.app.im.layouts;

import android.view.View;

public interface KeypadBarListener extends View.OnTouchListener {
    public boolean onBackPressed();

    public void rebindListeners();

    public void setVisibility2(int vis);
}
