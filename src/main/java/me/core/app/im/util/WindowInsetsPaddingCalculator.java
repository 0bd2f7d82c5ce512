package me.core.app.im.util;

/**
 * The padding a screen's content needs to stay clear of the system bars, the display cutout and,
 * when asked, the keyboard, on top of the content's own padding.
 */
public class WindowInsetsPaddingCalculator {

    public static class Insets {
        public final int left;
        public final int top;
        public final int right;
        public final int bottom;

        public Insets(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }

    public static class Padding extends Insets {
        public Padding(int left, int top, int right, int bottom) {
            super(left, top, right, bottom);
        }
    }

    public static Padding calculate(Padding original, Insets systemBars, Insets cutout, boolean applyIme, int imeBottom) {
        int bottom = Math.max(systemBars.bottom, cutout.bottom);
        if (applyIme) {
            bottom = Math.max(bottom, imeBottom);
        }
        return new Padding(original.left + Math.max(systemBars.left, cutout.left),
                original.top + Math.max(systemBars.top, cutout.top),
                original.right + Math.max(systemBars.right, cutout.right),
                original.bottom + bottom);
    }
}
