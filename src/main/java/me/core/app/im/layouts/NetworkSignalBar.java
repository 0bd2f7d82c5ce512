/*
 * Drives a five-segment signal indicator found inside a parent layout. The constructor collects
 * the segment views in display order. setSignalLevel then paints every segment in the background
 * color and the first level segments in the active color. setSignalBarVisible shows the whole bar
 * or removes it.
 */
package me.core.app.im.layouts;

import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import me.core.app.im.manager.DTApplication;
import me.elrania.app.im.core.R;

public class NetworkSignalBar {

    public LinearLayout signalBar;
    /**
     * Raw list of the five segment views in order, so index i holds segment i+1; setSignalLevel
     * relies on this order.
     */
    public ArrayList signalViews;

    public NetworkSignalBar(View parentLayout) {
        initViews(parentLayout);
    }

    public final void initViews(View parentLayout) {
        signalBar = (LinearLayout) parentLayout.findViewById(R.id.network_signal_bar);
        signalViews = new ArrayList();
        View signalView;

        signalView = signalBar.findViewById(R.id.network_signal_1);
        signalViews.add(signalView);
        signalView = signalBar.findViewById(R.id.network_signal_2);
        signalViews.add(signalView);
        signalView = signalBar.findViewById(R.id.network_signal_3);
        signalViews.add(signalView);
        signalView = signalBar.findViewById(R.id.network_signal_4);
        signalViews.add(signalView);
        signalView = signalBar.findViewById(R.id.network_signal_5);
        signalViews.add(signalView);
    }

    /**
     * A level above the list size (5) returns early and leaves the colors unchanged. Zero or a
     * negative level leaves every segment in the background color. Example: level 3 resets all
     * five, then colors indices 0 to 2.
     */
    public void setSignalLevel(int level) {
        if (level > signalViews.size()) {
            return;
        }
        for (int i = 0; i < signalViews.size(); i++) {
            View view = (View) signalViews.get(i);
            view.setBackgroundColor(DTApplication.getInstance().getResources().getColor(R.color.keypad_main_signal_text_color_bg));
        }

        for (int j = 0; j < level; j++) {
            View view = (View) signalViews.get(j);
            view.setBackgroundColor(DTApplication.getInstance().getResources().getColor(R.color.keypad_main_signal_text_color));
        }
    }

    public void setSignalBarVisible(boolean visible) {
        if (visible) {
            signalBar.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden bar takes no layout space.
            signalBar.setVisibility(View.GONE);
        }
    }

}
