package me.core.app.im.newprofile.view.draggrid;

import androidx.recyclerview.widget.ItemTouchHelper;

public class DefaultItemTouchHelper extends ItemTouchHelper {
    /**
     * Typed reference to the callback, whose public flags can be changed after the helper is
     * built.
     */
    public DefaultItemTouchHelpCallback callback;

    /**
     * Creates an ItemTouchHelper that will work with the given Callback.
     *
     * @param callback The Callback which controls the behavior of this touch helper.
     */
    public DefaultItemTouchHelper(DefaultItemTouchHelpCallback callback) {
        super(callback);
        this.callback = callback;
    }
}
