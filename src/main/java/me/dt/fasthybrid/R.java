package me.dt.fasthybrid;

public final class R {
    private R() {}

    public static final class color {
        public static int white = 2131100171;

        private color() {}
    }

    public static final class string {
        public static int app_name = 2131820727;

        private string() {}
    }
}
