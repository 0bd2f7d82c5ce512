/*
 * Maps numeric ad type codes to fixed name strings and holds three payment strings set in a static
 * block.
 */
package app.stats;

public abstract class AdTypeNames {

    public static String paymentDialogName;
    public static String paymentDialogTag;
    public static String paymentCategory;

    static {
        // Assigned once when the class initializes; the fields are not final, so later writes
        // replace them.
        paymentCategory = "Payment";
        paymentDialogName = "PaymentDialog";
        paymentDialogTag = "PaymentDialog";
    }

    public static String nativeAdTypeName(int adType) {
        if (adType == 22) {
            return "flurry_native";
        } else if (adType == 27) {
            return "pub_native";
        } else if (adType == 34) {
            return "admob_native";
        } else if (adType == 44) {
            return "smaato";
        } else if (adType == 48) {
            return "motive_native";
        } else if (adType == 112) {
            return "mopub_native";
        } else if (adType == 38) {
            return "app_next";
        } else if (adType == 39) {
            return "facebook_native";
        } else {
            // Any other code gets an Unexpected_ prefix, so 5 gives "Unexpected_5" rather than
            // null.
            return "Unexpected_" + adType;
        }

    }
}
