/*
 * Abstract click listener whose only addition is a static defaultValue of zero.
 */
package app.telbezo.views;

import android.view.View;

public abstract  class ClickListenerBase implements View.OnClickListener {
    public static int defaultValue() {
        return 0;
    }
}
