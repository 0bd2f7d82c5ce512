/*
 * Drops clicks that arrive within debounceInterval milliseconds (1000 by default) of the last
 * accepted click, and passes the others to onSafeClick.
 */
package app.ui;

import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {
    public long lastClickTime = 0;
    public int debounceInterval = 1000;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime > debounceInterval) {
            lastClickTime = currentTime;
            onSafeClick(v);
        }
    }

    public abstract void onSafeClick(View v);
}
