package me.syvovik.im.tracker.dttracker;

public final class R {
    public static final class string {
        public static int app_name = 2131820727;

        private string() {
        }
    }

    private R() {
    }
}
