package me.core.app.im.util;

import android.content.res.Resources;
import android.widget.ToggleButton;

/**
 * Moves a toggle's label away from its knob: to the left when on, to the right when off.
 */
public class ToolsForToggleButton {

    public static void SetToggleButtonPadding(Resources res, ToggleButton button, boolean checked) {
        int knob = (int) (24 * res.getDisplayMetrics().density);
        button.setPadding(checked ? 0 : knob, 0, checked ? knob : 0, 0);
        button.setChecked(checked);
    }
}
