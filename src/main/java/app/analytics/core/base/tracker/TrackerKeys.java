package app.analytics.core.base.tracker;

/** Event actions and labels; names ending in FORMAT or FAILED take one %s. */
public final class TrackerKeys {
    public static final String CONTINUE_PAY = "ContinuePay";
    public static final String RETRY = "Retry";
    public static final String RESUBMIT = "Resubmit";
    public static final String LOAD_FAILED = "LoadFailed";
    public static final String PAY_SUCCESS = "PaySuccess";
    public static final String PAY_FAILED_FORMAT = "PayFailed[%s]";
    public static final String PRIVATE_PHONE_PAY = "PrivatePhonePay";
    public static final String ACTION_TAKE_PHOTO = "TakePhoto";
    public static final String LABEL_TAKE_PHOTO_CONTINUE = "TakePhotoContinue";
    public static final String ACTION_VERIFY = "Verify";
    public static final String LABEL_VERIFY_CLICK = "VerifyClick";
    public static final String LABEL_PURCHASE_SUCCESS = "PurchaseSuccess";
    public static final String LABEL_PURCHASE_FAILED = "PurchaseFailed[%s]";
    public static final String LABEL_UPLOAD_PHOTO_SUCCESS = "UploadPhotoSuccess";
    public static final String LABEL_UPLOAD_PHOTO_FAILED = "UploadPhotoFailed[%s]";
}
