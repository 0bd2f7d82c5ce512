package me.dt.trackerservice;

public final class R {

    private R() {
    }

    public static final class string {
        public static int app_name = 0x7f1100b7;

        private string() {
        }
    }
}
