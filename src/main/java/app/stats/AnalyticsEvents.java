package app.stats;

/** Event actions. */
public final class AnalyticsEvents {
    public static final String ACTION_INPUT_NAME_CONTINUE = "input_name_continue";
    public static final String CANCEL_INTERSTITIAL = "cancel_interstitial";
    public static final String CANCEL_INTERSTITIAL_BY_TYPE = "cancel_interstitial_by_type";
    public static final String PACKAGES_INFO_ACTION = "packages_info";
    public static final String RESET_INTERSTITIAL_ORDER = "reset_interstitial_order";
    public static final String SUPER_OFFERWALL_AUTO_LAUNCH = "super_offerwall_auto_launch";
    public static final String SUPER_OFFERWALL_GENERATE_BEGIN = "super_offerwall_generate_begin";
    public static final String SUPER_OFFERWALL_GET_SUCCESS = "super_offerwall_get_success";
    public static final String SUPER_OFFERWALL_REQUEST_SENT = "super_offerwall_request_sent";
    public static final String SUPER_OFFERWALL_UPLOAD_LOCAL_FAILED = "super_offerwall_upload_local_failed";
    public static final String enableContactUploadAction = "enable_contact_upload";
}
