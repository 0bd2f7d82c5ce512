/*
 * Holds int codes that label secretary and push message kinds, grouped loosely by feature in
 * numeric blocks. The class has only public static final int fields and no methods, so callers
 * compare an incoming type value against these fields, for example in switch cases. Each field is
 * a compile-time constant, so its value is copied into every class that uses it, and changing a
 * number here takes effect only after those users are recompiled too.
 */
package me.core.app.im.secretary;

public class WebMessageType {

    /**
     * Codes 180 through 210 form the lowest block. Within it, 184, 185, 188, 189 and 191 to 198
     * have no constant here, so such values match nothing in this class.
     */
    public static final int SYSTEM_ASSISTANT_WITH_INNER_LINK = 181;
    public static final int VOICE_MAIL_SECOND_YEAR_AUTO_RENEW_SUCCESS = 182;
    public static final int VOICE_MAIL_SECOND_YEAR_AUTO_RENEW_FAIL = 183;
    public static final int NEW_DONWLOAD_APP_OFFER = 186;
    public static final int NEW_OTHER_OFFER = 187;
    public static final int PRIVATE_PHONENUMBER_EXPIRED_NOTIFY = 190;
    public static final int SYSTEM_ASSISTANT = 199;
    public static final int UNREAD_MESSAGE_REMINDER = 200;
    public static final int GOOGLE_VOICE_PORT_SUCCEED = 201;
    public static final int GOOGLE_VOICE_PORT_FAIL = 202;
    public static final int GOOGLE_VOICE_SUSPEND = 203;
    public static final int GOOGLE_VOICE_CANCELED = 204;
    public static final int GOOGLE_VOICE_DEDUCT = 205;
    public static final int GOOGLE_VOICE_PUSH_REACTIVE = 206;
    public static final int PRIVATE_PHONE_UK_WILL_RENEW_LOW_BALANCE = 207;
    public static final int PRIVATE_PHONE_UK_RENEW_LOW_BALANCE = 208;
    public static final int PRIVATE_PHONENUMBER_PRESENTED_PURCHASE_BY_MONTH = 209;
    public static final int PRIVATE_PHONE_UK_RENEW_SUCCEED_BY_MONTH = 210;
    /**
     * Declared after 210 but holds 180, the smallest value in its block, so the order in the
     * source does not follow numeric order.
     */
    public static final int GET_PHONENUMBER_BY_PURCHASE_CREDIT = 180;

    /**
     * The codes from 2008 to 2155 are scattered, and related values appear further down, such as
     * 2101 to 2113 and 2126. A new code must be checked against the whole class for clashes.
     */
    public static final int MSG_TYPE_PUSH_APP_WALL_CREDITS_NOTIFY = 2008;
    public static final int MSG_TYPE_PUSH_PRIVATE_NUMBER_CASH_PAY_SUCCESS = 2150;
    public static final int MSG_TYPE_PUSH_PRIVATE_NUMBER_CASH_SUBSCRIPTION_SUCCESS = 2151;
    public static final int MSG_TYPE_PUSH_PRIVATE_NUMBER_CASH_SUBSCRIPTION_REFUND = 2152;
    public static final int MSG_TYPE_PUSH_PRIVATE_NUMBER_CASH_SUBSCRIPTION_CANCEL = 2153;
    public static final int MSG_TYPE_PUSH_PRIVATE_NUMBER_CASH_SUBSCRIPTION_RENEW = 2154;
    public static final int MSG_TYPE_PUSH_PRIVATE_NUMBER_CASH_SUBSCRIPTION_RENEW_FAIL = 2155;
    public static final int MSG_TYPE_PUSH_SEARCH_WILD_CARD_PRIVATE_NUMBER_SUCCESS = 2116;
    public static final int MSG_TYPE_PUSH_SEARCH_WILD_CARD_PRIVATE_NUMBER_FAIL = 2117;
    /**
     * 500 sits alone, outside every other block of codes here.
     */
    public static final int MSG_TYPE_PUSH_REDEEM_HOT_REMINDER = 500;

    /**
     * 2123 to 2125 continue with 2126, which is declared further down as
     * MSG_TYPE_SECRETARY_WALLET_GET_POINT_BY_REDEEM.
     */
    public static final int MSG_TYPE_WALLET_GET_POINT_BY_FRIEND_EARN = 2123;
    public static final int MSG_TYPE_WALLET_GET_POINT_BY_FRIEND_UPGRADE = 2124;
    public static final int MSG_TYPE_WALLET_GET_POINT_BY_OTHER = 2125;

    /**
     * 247 is the only code between the 210 block and 500.
     */
    public static final int COMMON_PUSH_CONTENT_TYPE = 247;
    /**
     * This constant and the next both equal 2009, so code that receives 2009 cannot tell them
     * apart, and a switch cannot list both as separate case labels.
     */
    public static final int MSG_TYPE_NEW_CREDITS_ARRIVED_FOR_SEND_LOVE_NOTIFICATION = 2009;
    public static final int MSG_TYPE_NEW_CREDITS_ARRIVED_FOR_SEND_LOVE = 2009;
    /**
     * Conference call codes run without gaps from 2501 to 2513.
     */
    public static final int CONFERENCE_CALL_CREATE = 2501;
    public static final int CONFERENCE_CALL_MODIFY = 2502;
    public static final int CONFERENCE_CALL_CANCEL = 2503;
    public static final int CONFERENCE_CALL_REMIND = 2504;
    public static final int CONFERENCE_CALL_COST_CREDIT = 2505;
    public static final int CONFERENCE_CALL_LOW_BALANCE = 2506;
    public static final int CONFERENCE_CALL_DATE_REMIND = 2507;
    public static final int CONFERENCE_CALL_ATTENDEES_REMIND = 2508;
    public static final int CONFERENCE_CALL_THEME_REMIND = 2509;
    public static final int CONFERENCE_CALL_OUTLINE_REMIND = 2510;
    public static final int MSG_TYPE_PUSH_CONFERENCE_CALL_PHONE_READ_NOTIFY = 2511;
    public static final int MSG_TYPE_PUSH_CONFERENCE_CALL_EMAIL_READ_NOTIFY = 2512;
    public static final int MSG_TYPE_PUSH_CONFERENCE_CALL_DT_READ_NOTIFY = 2513;

    /**
     * This block spans 2101 to 2113 with no gaps, although 2110 is declared first.
     */
    public static final int NORMAL_US_NUMBER_EXPIRING = 2110;
    public static final int COMMON_PRIVATE_PHONE_WILL_RENEWAL_NOTIFY = 2101;
    public static final int COMMON_PRIVATE_PHONE_LOWBALANCE_RENEWAL_NOTIFY = 2102;
    public static final int COMMON_PRIVATE_PHONE_CHARGEBACK_SUCCESS_NOTIFY = 2103;
    public static final int PRIVATE_PHONENUMBER_PURCHASE_AUTO_RENEW_SUCCEED = 2104;
    public static final int TRIL_NUMBER_EXPIRING_LAST_7 = 2105;
    public static final int TRIL_NUMBER_EXTENDED_TO_REWARD_NUMBER = 2106;
    public static final int REWARD_NUMBER_EXPIRING_NOT_USED_GREATER_10 = 2107;
    public static final int REWARD_NUMBER_EXPIRING_NOT_USED_NOT_GREATER_10 = 2108;
    public static final int TOLLFREE_PREMIUM_NUMBER_EXPIRING = 2109;
    public static final int CALL_RECORDING_RENEWAL_SUCCESS_NOTIFY = 2111;
    public static final int CALL_RECORDING_RENEWAL_FAILED_NOTIFY  = 2112;
    public static final int CALL_RECORDING_WILL_RENEWAL_NOTIFY  = 2113;

    /**
     * Codes 2211 to 2215 lie just above the 2201 and 2202 pair declared next, so two groups share
     * the 2200 range.
     */
    public static final int INTE_TOPUP_CHARGE_SUCCESSFUL=2211;
    public static final int INTE_TOPUP_CHARGE_FAILED=2212;
    public static final int INTE_TOPUP_PUSHED_PROMOTION=2213;
    public static final int INTE_TOPUP_TRANSACTION_FEE_FAILED=2214;
    public static final int INTE_TOPUP_TRANSACTION_FEE_SUCCESS=2215;

    public static final int BIND_PHONE_CHANGED = 2201;
    public static final int BIND_EMAIL_CHANGED = 2202;

    /**
     * The codes 2301 to 2304 are split over two groups, and 2310 follows after a gap.
     */
    public static final int CHECKIN_LEVEL_CHANGE_UPGRADE = 2301;
    public static final int CHECKIN_LEVEL_CHANGE_LOST = 2302;

    public static final int UNLIMITED_TEXT_PLAN_RENEW_SUCCESS = 2303;
    public static final int UNLIMITED_TEXT_PLAN_RENEW_FAILED = 2304;

    public static final int NEW_OFFER_REPEAL = 2310;

    //portNumber
    public static final int PORTOUT_NUMBER_CHECK_SUCCESS_NOTIFY = 2601;
    /**
     * Together with the 2601 constant above, the port-out codes run from 2601 to 2607 without
     * gaps.
     */
    public static final int PORTOUT_NUMBER_CHECK_NOBALANCE_NOTIFY = 2602;
    public static final int PORTOUT_NUMBER_CHECK_INFORMATION_FAIL_NOTIFY = 2603;
    public static final int PORTOUT_NUMBER_CHECK_RECEIVED_NOTIFY = 2604;
    public static final int PORTOUT_NUMBER_CHECK_EXPIRED_NOTIFY = 2605;
    public static final int PORTOUT_NUMBER_CHECK_NO_CALLBACK_NOTIFY = 2606;
    public static final int PORTOUT_NUMBER_CHECK_SUBS_SUCCESS_NOTIFY = 2607;


    /**
     * The 3230 to 3237 range is split: 3230 is declared below with the lottery codes, and 3250 and
     * 3251 start a separate range.
     */
    public static final int MSG_TYPE_SECRETARY_ASSISTANCE_CREDIT_REMIND_ONE = 3231;
    public static final int MSG_TYPE_SECRETARY_ASSISTANCE_CREDIT_REMIND_TWO = 3232;
    public static final int MSG_TYPE_SECRETARY_ASSISTANCE_CREDIT_REMIND_THREE = 3233;
    public static final int MSG_TYPE_SECRETARY_ASSISTANCE_NUMBER_REMIND_ONE = 3234;
    public static final int MSG_TYPE_SECRETARY_ASSISTANCE_NUMBER_REMIND_TWO = 3235;
    public static final int MSG_TYPE_SECRETARY_ASSISTANCE_NUMBER_REMIND_THREE = 3236;
    public static final int MSG_TYPE_SECRETARY_ASSISTANCE_NUMBER_SUCCESS = 3237;

    public static final int MSG_TYPE_SECRETARY_WALLET_GET_POINT_BY_REDEEM = 2126;

    public static final int MSG_TYPE_SECRETARY_LOTTERY_REWARD_FREE_TICKET = 3230;

    public static final int MSG_TYPE_SECRETARY_LOTTERY_JOIN_INVITE = 3250;
    public static final int MSG_TYPE_SECRETARY_LOTTERY_ENTIRY_REVEIVED = 3251;
}
