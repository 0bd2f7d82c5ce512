package me.elrania.s3library;

public final class R {
    private R() {
    }

    public static final class string {
        public static int app_name = 2131820727;

        private string() {
        }
    }
}
