/*
 * Common contract for dialog tasks that can be shown now or queued.
 */
package app.dialog2;

import android.app.Activity;

public interface DialogShower {
    public void showDialog(Activity activity);
}
