/*
 * Showcase ad view around one fixed View set through setView: it always reports another ad ready,
 * showNext succeeds without changing anything, and timer ticks are ignored.
 */
package me.core.app.im.ad;

import android.view.View;

import me.syvovik.app.im.util.DTTimer;

public abstract class StaticViewAdView extends ShowcaseAdView{
    public View view;

    @Override
    public View getView() {
        return view;
    }

    @Override
    public boolean hasNext() {
        return true;
    }

    @Override
    public boolean showNext() {
        return true;
    }

    @Override
    public void onTimer(DTTimer timer) {

    }

    public void setView(View v) {
        view = v;
    }
}
