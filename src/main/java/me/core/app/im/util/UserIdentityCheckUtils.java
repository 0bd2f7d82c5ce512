package me.core.app.im.util;

/**
 * Sorts users by country: those in the United States, Canada or the United Kingdom, whose numbers
 * follow the binding rules, and the rest.
 */
public class UserIdentityCheckUtils {

    public static String getCountryIso() {
        return DTSystemContext.getISOCode();
    }

    public static boolean isUsOrUkOrCanadaUser() {
        String iso = getCountryIso();
        return "US".equals(iso) || "CA".equals(iso) || "GB".equals(iso);
    }

    /** 2 for a user in the United States, Canada or the United Kingdom, else 1. */
    public static int getUserIdentityType() {
        return isUsOrUkOrCanadaUser() ? 2 : 1;
    }
}
