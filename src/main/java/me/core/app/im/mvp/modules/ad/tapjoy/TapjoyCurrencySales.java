/*
 * Data holder for a start and end value and two integer weights, one named for Tapjoy and one for
 * sow, with getters, setters and a toString listing all four.
 */
package me.core.app.im.mvp.modules.ad.tapjoy;

import androidx.annotation.Keep;

@Keep
public class TapjoyCurrencySales {
    private long start;
    private long end;
    private int tapjoyWeight;
    private int sowWeight;

    public long getEnd() {
        return end;
    }

    public int getSowWeight() {
        return sowWeight;
    }

    public long getStart() {
        return start;
    }

    public int getTapjoyWeight() {
        return tapjoyWeight;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setSowWeight(int sowWeight) {
        this.sowWeight = sowWeight;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setTapjoyWeight(int tapjoyWeight) {
        this.tapjoyWeight = tapjoyWeight;
    }

    @Override
    public String toString() {
        return "TapjoyCurrencySales{" +
                "start=" + start +
                ", end=" + end +
                ", tapjoyWeight=" + tapjoyWeight +
                ", sowWeight=" + sowWeight +
                '}';
    }
}
