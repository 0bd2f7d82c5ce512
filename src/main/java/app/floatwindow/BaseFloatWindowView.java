/*
 * Base LinearLayout for overlay windows, always built on the application context, carrying a rank
 * that defaults to 50 and an identifier that FloatWindowManager.removeViewWithIdentifier compares
 * with equals.
 */
package app.floatwindow;

import android.widget.LinearLayout;

import me.core.app.im.manager.DTApplication;

public class BaseFloatWindowView extends LinearLayout {
    public int rank = 50;
    public String identifier = "";

    public BaseFloatWindowView() {
        super(DTApplication.getInstance());
    }

    public String getIdentifier() {
        return identifier;
    }

    public int getRank() {
        return rank;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
