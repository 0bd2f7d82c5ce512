package app.analytics.core.base.tracker;

/** Event categories. */
public final class TrackerConstants {
    public static final String CREDIT_CARD_CONTINUE = "CreditCardContinue";
    public static final String PRIVATE_PHONE = "PrivatePhone";
    public static final String CATEGORY_CREDIT_CARD = "CreditCard";
}
