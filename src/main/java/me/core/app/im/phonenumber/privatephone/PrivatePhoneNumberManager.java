package me.core.app.im.phonenumber.privatephone;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import me.core.app.im.datatype.DTCheckNumberStatusCmd;
import me.core.app.im.datatype.DTDeletePrivateNumberCmd;
import me.core.app.im.datatype.DTGetNumberPrice;
import me.core.app.im.datatype.DTGetNumberPriceResponse;
import me.core.app.im.datatype.DTGetPrivateNumberListCmd;
import me.core.app.im.datatype.DTLockSelectedNumberCmd;
import me.core.app.im.datatype.DTOrderPrivateNumberCmd;
import me.core.app.im.datatype.DTPrivateNumberSettingCmd;
import me.core.app.im.datatype.DTQueryAreaCodeByIpCmd;
import me.core.app.im.datatype.DTReactivateGoogleVoiceNumberCmd;
import me.core.app.im.datatype.DTRequestNXXListCmd;
import me.core.app.im.datatype.DTRequestPrivateNumberCmd;
import me.core.app.im.datatype.DTRequestSpecialNumberListCmd;
import me.core.app.im.datatype.PrivatePhonePurchaseInfo;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.UiEventDispatcher;
import me.core.app.im.manager.UiEventListener;
import me.core.app.im.manager.UserInfoManager;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.DTSystemContext;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.DtUtil;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTGetPrivateNumberListResponse;
import me.syvovik.app.im.datatype.DTOrderPrivateNumberResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.NumberPrice;
import me.syvovik.app.im.datatype.PrivatePhoneInfoCanApply;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

/**
 * The user's private phone numbers: looking them up (the list itself is kept by
 * PrivatePhoneDataManager), their state (expiry, grace period after expiry, subscription,
 * provisioning, call blocking bits), and the server requests to search, lock, price, order,
 * renew, set up and delete numbers, with the handling of their answers.
 * <p>
 * Phone types: 1 a normal number, 2 toll free, 3 premium (vanity). Apply phone types (where to
 * search): 1 US, 2 Canada. Times are in milliseconds.
 */
public class PrivatePhoneNumberManager {
    private static final String TAG = "PrivatePhoneNumberManager";
    private static final long DAY_MS = 24 * 60 * 60 * 1000L;
    /** Days an expired number is still kept for its owner to renew. */
    private static final int BUFFER_DAYS = 30;
    private static final String[] TOLL_FREE_AREA_CODES = {"800", "833", "844", "855", "866", "877", "888"};

    /** Credits to renew a free trial number and a gift number. */
    public static int freeTrialRenewPrice = 200;
    public static int giftRenewPrice = 200;
    /** How many numbers a user may keep. */
    public static int maxPhoneCount = 5;
    /** The phone type of the last number bought, for the purchase reports. */
    public static int lastPhoneType;

    private static final PrivatePhoneNumberManager instance = new PrivatePhoneNumberManager();

    /** A country numbers can be searched in (applyPhoneType typeId). */
    public static class CountryItem {
        public int typeId;
        public int flagRes;
        public int nameRes;
        public int countryCode;
        public String iso;

        public CountryItem(int typeId, int flagRes, int nameRes, int countryCode, String iso) {
            this.typeId = typeId;
            this.flagRes = flagRes;
            this.nameRes = nameRes;
            this.countryCode = countryCode;
            this.iso = iso;
        }
    }

    public interface LockListener {
        void onLockSuccess();

        void onLockFail();
    }

    public interface DeleteCallback {
        void onComplete();
    }

    private final ArrayList<CountryItem> countryItems = new ArrayList<>();
    private final Set<String> unavailableNumbers = new HashSet<>();
    private final Set<String> supportBicsCountries = new HashSet<>();
    private PrivatePhoneItemOfMine currentItem;
    private PrivatePhoneInfoCanApply pendingApply;
    private String pendingNumber;
    private boolean processing;
    private boolean forceNearByCheck;
    private float privateNumberCredits;
    private DeleteCallback deleteCallback;
    private String deletingNumber;
    private PrivatePhoneItemOfMine reactivatingItem;

    private PrivatePhoneNumberManager() {
        countryItems.add(new CountryItem(1, 0, R.string.us, 1, "US"));
        countryItems.add(new CountryItem(2, R.drawable.ic_country_ca, R.string.canada, 1, "CA"));
    }

    public static PrivatePhoneNumberManager getInstance() {
        return instance;
    }

    private static PrivatePhoneDataManager data() {
        return PrivatePhoneDataManager.getInstance();
    }

    // ---- looking numbers up ----

    public boolean hasPhoneNumbers() {
        return data().getOwnedCount() > 0;
    }

    public boolean hasPrivatePhoneNumber() {
        return hasPhoneNumbers();
    }

    /** An owned or pending number, or null. */
    public PrivatePhoneItemOfMine findNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return null;
        }
        PrivatePhoneItemOfMine item = data().getItemByPhoneNumber(phoneNumber);
        if (item == null) {
            item = data().findItemByNumber(data().getPendingItems(), phoneNumber);
        }
        return item;
    }

    /** An owned number only. */
    public PrivatePhoneItemOfMine findOwnNumber(String phoneNumber) {
        return TextUtils.isEmpty(phoneNumber) ? null : data().getItemByPhoneNumber(phoneNumber);
    }

    public PrivatePhoneItemOfMine getPrivatePhoneItem(String phoneNumber) {
        return findOwnNumber(phoneNumber);
    }

    public PrivatePhoneItemOfMine getPrivatePhoneItemByNumber(String phoneNumber) {
        return findOwnNumber(phoneNumber);
    }

    public PrivatePhoneItemOfMine findPrivatePhoneItem(String phoneNumber) {
        return findOwnNumber(phoneNumber);
    }

    public PrivatePhoneItemOfMine getPhoneNumberInfo(String phoneNumber) {
        return findOwnNumber(phoneNumber);
    }

    public ArrayList<PrivatePhoneItemOfMine> getPhoneList() {
        return data().getOwnedItems();
    }

    /** The owned numbers of one country. */
    public ArrayList<PrivatePhoneItemOfMine> filterPhoneList(int countryCode) {
        ArrayList<PrivatePhoneItemOfMine> result = new ArrayList<>();
        for (PrivatePhoneItemOfMine item : data().getOwnedItems()) {
            if (item.countryCode == countryCode) {
                result.add(item);
            }
        }
        return result;
    }

    /** Numbers that are neither expired nor suspended. */
    public int countActiveNumbers() {
        return data().getUsableItems().size();
    }

    /** The primary number, else the first usable one. */
    public PrivatePhoneItemOfMine getPrimaryPrivatePhoneItem() {
        PrivatePhoneItemOfMine item = data().getPrimaryItem();
        return item != null ? item : getAvailableNumber();
    }

    public PrivatePhoneItemOfMine getAvailableNumber() {
        ArrayList<PrivatePhoneItemOfMine> usable = data().getUsableItemsSorted();
        return usable.isEmpty() ? null : usable.get(0);
    }

    public PrivatePhoneItemOfMine getCurrentPrivatePhoneItem() {
        return getPrimaryPrivatePhoneItem();
    }

    public PrivatePhoneItemOfMine getDefaultPhoneItem() {
        return getPrimaryPrivatePhoneItem();
    }

    public PrivatePhoneItemOfMine getDefaultPrivatePhoneItem() {
        return getPrimaryPrivatePhoneItem();
    }

    public PrivatePhoneItemOfMine getMainPrivatePhone() {
        return getPrimaryPrivatePhoneItem();
    }

    public PrivatePhoneItemOfMine getPhoneItemForShare() {
        return getPrimaryPrivatePhoneItem();
    }

    public String getPrimaryPhoneNumber() {
        PrivatePhoneItemOfMine item = getPrimaryPrivatePhoneItem();
        return item == null ? null : item.phoneNumber;
    }

    /** The number being bought or renewed on the buy screen. */
    public PrivatePhoneItemOfMine getCurrentNumber() {
        return currentItem;
    }

    public void setCurrentItem(PrivatePhoneItemOfMine item) {
        currentItem = item;
    }

    /** The number moved over from Google Voice (it carries its Google Voice details). */
    public PrivatePhoneItemOfMine getGoogleVoicePhoneItem() {
        for (PrivatePhoneItemOfMine item : data().getOwnedItems()) {
            if (!TextUtils.isEmpty(item.googleVoiceDetail)) {
                return item;
            }
        }
        return null;
    }

    public PrivatePhoneItemOfMine findGvNumber() {
        return getGoogleVoicePhoneItem();
    }

    public String getGoogleVoicePhoneNumber() {
        PrivatePhoneItemOfMine item = getGoogleVoicePhoneItem();
        return item == null ? null : item.phoneNumber;
    }

    public PrivatePhoneItemOfMine getReactivatedGoogleVoiceItem() {
        return reactivatingItem != null ? findOwnNumber(reactivatingItem.phoneNumber) : getGoogleVoicePhoneItem();
    }

    public void removePrivatePhoneNumber(String phoneNumber) {
        data().removeItem(phoneNumber);
        PrivatePhoneDbUtil.deleteByPhoneNumber(phoneNumber);
    }

    /** Puts an edited copy of a number in place of the stored one and sends its settings to the server. */
    public void updatePrivatePhoneItem(PrivatePhoneItemOfMine item) {
        uploadPrivateNumberSetting(item);
    }

    private void saveItem(PrivatePhoneItemOfMine item) {
        data().replaceItem(item);
        item.filterSetting = PrivatePhoneJsonBuilder.buildFilterSetting(item);
        ArrayList<PrivatePhoneItemOfMine> one = new ArrayList<>();
        one.add(item);
        PrivatePhoneDbUtil.savePrivatePhoneItems(one);
    }

    public void deleteLocalHistory(PrivatePhoneItemOfMine item) {
        if (item != null) {
            data().removeItem(item.phoneNumber);
            PrivatePhoneDbUtil.deleteItem(item);
        }
    }

    public void unlockAndRemove(String phoneNumber) {
        unavailableNumbers.remove(phoneNumber);
        if (pendingApply != null && TextUtils.equals(pendingApply.phoneNumber, phoneNumber)) {
            pendingApply = null;
        }
    }

    public void markPhoneNumberUnavailable(String phoneNumber) {
        if (phoneNumber != null) {
            unavailableNumbers.add(phoneNumber);
        }
    }

    // ---- expiry, grace period and subscription ----

    public boolean isExpired(PrivatePhoneItemOfMine item) {
        return item != null && (item.isExpire != 0 || (item.expireTime > 0 && item.expireTime <= System.currentTimeMillis()));
    }

    /** Whole days until the number expires (0 once it has). */
    public int getDaysBeforeExpire(PrivatePhoneItemOfMine item) {
        if (item == null) {
            return 0;
        }
        double left = item.expireTime - System.currentTimeMillis();
        return left <= 0 ? 0 : (int) Math.ceil(left / DAY_MS);
    }

    public int getRemainingDays(PrivatePhoneItemOfMine item) {
        return getDaysBeforeExpire(item);
    }

    public int getDaysUntilSpecialExpire(PrivatePhoneItemOfMine item) {
        return getDaysBeforeExpire(item);
    }

    public int getNextDaysForTwoWeek(PrivatePhoneItemOfMine item) {
        return getDaysBeforeExpire(item);
    }

    public int getNextDaysByNumber(String phoneNumber) {
        return getDaysBeforeExpire(findNumber(phoneNumber));
    }

    /** Whole days since the number expired (0 while it has not). */
    public int getDaysAfterExpire(PrivatePhoneItemOfMine item) {
        if (item == null || item.expireTime <= 0) {
            return 0;
        }
        double past = System.currentTimeMillis() - item.expireTime;
        return past <= 0 ? 0 : (int) (past / DAY_MS);
    }

    private boolean expiresWithin(PrivatePhoneItemOfMine item, int days) {
        return item != null && !isExpired(item) && item.expireTime > 0
                && item.expireTime - System.currentTimeMillis() <= days * DAY_MS;
    }

    public boolean isExpiringWithin7Days(PrivatePhoneItemOfMine item) {
        return expiresWithin(item, 7);
    }

    public boolean isExpiringWithin10Days(PrivatePhoneItemOfMine item) {
        return expiresWithin(item, 10);
    }

    public boolean isExpiringWithin15Days(PrivatePhoneItemOfMine item) {
        return expiresWithin(item, 15);
    }

    public boolean isWithin7DaysBeforeExpire(PrivatePhoneItemOfMine item) {
        return expiresWithin(item, 7);
    }

    public boolean isWithin15DaysBeforeExpire(PrivatePhoneItemOfMine item) {
        return expiresWithin(item, 15);
    }

    /** A gift number (pay type 3) in its last week. */
    public boolean isGiftNumberAboutToExpire(PrivatePhoneItemOfMine item) {
        return item != null && item.payType == 3 && expiresWithin(item, 7);
    }

    /** Expired, but still within the grace period. */
    public boolean isInBuffer(PrivatePhoneItemOfMine item) {
        return isExpired(item) && getDaysAfterExpire(item) < BUFFER_DAYS;
    }

    public boolean isInBillingBuffer(PrivatePhoneItemOfMine item) {
        return isInBuffer(item);
    }

    /** Days of grace left after expiry. */
    public int getBufferRemainingDays(PrivatePhoneItemOfMine item) {
        return isInBuffer(item) ? BUFFER_DAYS - getDaysAfterExpire(item) : 0;
    }

    /** Not expired, or expired and still in the grace period. */
    public boolean isExpiredInBuffer(PrivatePhoneItemOfMine item) {
        return item != null && (!isExpired(item) || isInBuffer(item));
    }

    public boolean hasExpiredPrivateNumber() {
        for (PrivatePhoneItemOfMine item : data().getOwnedItems()) {
            if (isExpired(item)) {
                return true;
            }
        }
        return false;
    }

    /** A number is owned once bought; one whose purchase is still being retried is pending. */
    public boolean isTypeRenewable(PrivatePhoneItemOfMine item) {
        return !(item.isPurchased == 0 && item.RetryBuyDeadlineTime > System.currentTimeMillis());
    }

    /** The package (plan) of a number has run out, as opposed to the number itself. */
    public boolean isPackageExpired(PrivatePhoneItemOfMine item) {
        return item != null && !TextUtils.isEmpty(item.packageServiceId) && isExpired(item);
    }

    /** Bought as a subscription (purchase type 2) that is still active (status 1). */
    public boolean isSubscribed(PrivatePhoneItemOfMine item) {
        return item != null && item.purchaseType == 2 && item.subscriptionStatus == 1;
    }

    public boolean isInSubscription(PrivatePhoneItemOfMine item) {
        return isSubscribed(item);
    }

    public boolean isNumberInSubscription(PrivatePhoneItemOfMine item) {
        return isSubscribed(item);
    }

    public static boolean isSubscriptionPhoneNumber(String phoneNumber) {
        return getInstance().isSubscribed(getInstance().findNumber(phoneNumber));
    }

    /** Days the number is valid for after buying it with credits (a year for paid years). */
    public static int getValidPeriodDays(String phoneNumber) {
        PrivatePhoneItemOfMine item = getInstance().findNumber(phoneNumber);
        return item != null && item.usePeriod == 2 ? 365 : 30;
    }

    /** 1 for a number bought this period, 11 for a paid year, 0 otherwise. */
    public int getOrderRank(PrivatePhoneItemOfMine item) {
        if (item == null) {
            return 0;
        }
        return item.usePeriod == 2 ? 11 : (item.payTime > 0 ? 1 : 0);
    }

    public static boolean isPayYearOrderRank(int orderRank) {
        return orderRank >= 11;
    }

    /** Paying a year ahead is offered for numbers bought with credits that are not yearly yet. */
    public boolean canShowPayYear(PrivatePhoneItemOfMine item) {
        return item != null && !isSubscribed(item) && item.usePeriod != 2 && item.payType != 7;
    }

    public boolean canUseNumber(PrivatePhoneItemOfMine item) {
        return item != null && !isExpired(item) && !item.suspendFlag && item.provision <= 0;
    }

    public boolean isSupportedPrivatePhone(PrivatePhoneItemOfMine item) {
        return item != null && (item.countryCode == 1 || supportBicsCountries.contains(String.valueOf(item.countryCode)));
    }

    // ---- provisioning ----

    /** Minutes until a newly bought number can be used (0 when it can). */
    public int getRestProvisionMinutes(PrivatePhoneItemOfMine item) {
        return item == null ? 0 : Math.max(0, item.provision);
    }

    public int getRestProvisionMinutesByNumber(String phoneNumber) {
        return getRestProvisionMinutes(findNumber(phoneNumber));
    }

    public int getProvisioningStatus(String phoneNumber) {
        return getRestProvisionMinutesByNumber(phoneNumber);
    }

    public int getToUseCount(String phoneNumber) {
        return getRestProvisionMinutesByNumber(phoneNumber);
    }

    public int getPhoneNumberState(String phoneNumber) {
        return getRestProvisionMinutesByNumber(phoneNumber);
    }

    /** A message arrived on a number, so its provisioning is over. */
    public void checkAndMarkUsed() {
        for (PrivatePhoneItemOfMine item : data().getOwnedItems()) {
            item.provision = 0;
        }
    }

    // ---- call blocking (bits of callBlockSetting: 1 block all, 2 block non-contacts,
    // 4 block list, 8 blocked numbers) ----

    public boolean hasCallBlock(PrivatePhoneItemOfMine item) {
        return item != null && item.callBlockSetting != 0;
    }

    public boolean hasCallBlockBit1(PrivatePhoneItemOfMine item) {
        return item != null && (item.callBlockSetting & 1) != 0;
    }

    public boolean hasCallBlockBit2(PrivatePhoneItemOfMine item) {
        return item != null && (item.callBlockSetting & 2) != 0;
    }

    public boolean hasCallBlockBit8(PrivatePhoneItemOfMine item) {
        return item != null && (item.callBlockSetting & 8) != 0;
    }

    public boolean isBlockAll(PrivatePhoneItemOfMine item) {
        return hasCallBlockBit1(item);
    }

    public boolean isBlockNonContacts(PrivatePhoneItemOfMine item) {
        return hasCallBlockBit2(item);
    }

    public boolean isBlockList(PrivatePhoneItemOfMine item) {
        return item != null && (item.callBlockSetting & 4) != 0;
    }

    /** The item's setting with bit 4 set or cleared. */
    public int withCallBlockBit4(PrivatePhoneItemOfMine item, boolean on) {
        return on ? item.callBlockSetting | 4 : item.callBlockSetting & ~4;
    }

    public int withCallBlockBit8(PrivatePhoneItemOfMine item, boolean on) {
        return on ? item.callBlockSetting | 8 : item.callBlockSetting & ~8;
    }

    // ---- phone types and countries ----

    private static boolean isTollFree(int countryCode, int areaCode) {
        if (countryCode != 1) {
            return false;
        }
        for (String code : TOLL_FREE_AREA_CODES) {
            if (code.equals(String.valueOf(areaCode))) {
                return true;
            }
        }
        return false;
    }

    public int getPhoneTypeOfItem(PrivatePhoneItemOfMine item) {
        if (item == null) {
            return 1;
        }
        return isTollFree(item.countryCode, item.areaCode) ? 2 : 1;
    }

    /** Vanity numbers (category 1 or 2) are premium. */
    public int getPhoneTypeOfApply(PrivatePhoneInfoCanApply apply) {
        if (apply == null) {
            return 1;
        }
        if (isTollFree(apply.countryCode, apply.areaCode)) {
            return 2;
        }
        return apply.category == 1 || apply.category == 2 ? 3 : 1;
    }

    /** Toll-free and premium numbers are special. */
    public static boolean isSpecialNumber(String phoneNumber) {
        PrivatePhoneItemOfMine item = getInstance().findNumber(phoneNumber);
        return item != null && getInstance().getPhoneTypeOfItem(item) != 1;
    }

    public static boolean isExtraPhoneType(int phoneType) {
        return phoneType == 2 || phoneType == 3;
    }

    /** Numbers of other carriers (provider types above 1 outside North America). */
    public static boolean isNexmoType(int phoneType) {
        return phoneType > 3;
    }

    public static void recordPhoneType(int phoneType) {
        lastPhoneType = phoneType;
    }

    public ArrayList<CountryItem> copyCountryItems() {
        return new ArrayList<>(countryItems);
    }

    private CountryItem countryByType(int applyPhoneType) {
        for (CountryItem c : countryItems) {
            if (c.typeId == applyPhoneType) {
                return c;
            }
        }
        return countryItems.get(0);
    }

    public int getApplyPhoneTypeByCountryCode(int countryCode) {
        return countryCode == 1 ? 1 : countryByIso(null, countryCode).typeId;
    }

    private CountryItem countryByIso(String iso, int countryCode) {
        for (CountryItem c : countryItems) {
            if ((iso != null && c.iso.equalsIgnoreCase(iso)) || (iso == null && c.countryCode == countryCode)) {
                return c;
            }
        }
        return countryItems.get(0);
    }

    /** Canadian area codes belong to type 2, everything else in +1 to type 1. */
    public int getApplyPhoneType(PrivatePhoneItemOfMine item) {
        if (item == null) {
            return 1;
        }
        return "CA".equalsIgnoreCase(getIsoByType(item)) ? 2 : getApplyPhoneTypeByCountryCode(item.countryCode);
    }

    public String getCountryNameByType(int applyPhoneType) {
        return DTApplication.getInstance().getString(countryByType(applyPhoneType).nameRes);
    }

    public String getCountryNameByPhoneType(int applyPhoneType) {
        return getCountryNameByType(applyPhoneType);
    }

    /** The plan named for the country of an apply type (its ISO code). */
    public String getPackageNameByType(int applyPhoneType) {
        return countryByType(applyPhoneType).iso;
    }

    /** Package service ids start with the country's ISO code, e.g. "US_MONTH". */
    public String getIsoByServiceId(String packageServiceId) {
        if (TextUtils.isEmpty(packageServiceId)) {
            return "";
        }
        int end = packageServiceId.indexOf('_');
        return (end > 0 ? packageServiceId.substring(0, end) : packageServiceId).toUpperCase(Locale.US);
    }

    public String getPackageNameByServiceId(String packageServiceId) {
        return TextUtils.isEmpty(packageServiceId) ? "" : packageServiceId;
    }

    public int getPhoneTypeByServiceId(String packageServiceId) {
        return countryByIso(getIsoByServiceId(packageServiceId), 0).typeId;
    }

    public int getPhoneTypeByPackageServiceId(String packageServiceId) {
        return getPhoneTypeByServiceId(packageServiceId);
    }

    /** The flag of a country by ISO code (0 when there is no flag picture for it). */
    public int getCountryFlagRes(String iso) {
        DTApplication app = DTApplication.getInstance();
        String name = "ic_country_" + (iso == null ? "" : iso.toLowerCase(Locale.US));
        return app.getResources().getIdentifier(name, "drawable", app.getPackageName());
    }

    public int getFlagResByItem(PrivatePhoneItemOfMine item) {
        return getCountryFlagRes(getIsoByType(item));
    }

    /** The ISO code of the number's country, from the number itself. */
    public String getIsoByType(PrivatePhoneItemOfMine item) {
        return item == null ? "" : me.core.app.im.util.DtUtil.getIsoCountryCodeByPhoneNumber("+" + item.phoneNumber);
    }

    /** The apply phone type of a country calling code. */
    public int mapProviderToPhoneType(int countryCode) {
        return getApplyPhoneTypeByCountryCode(countryCode);
    }

    public int getFlagResByType(int applyPhoneType) {
        CountryItem country = countryByType(applyPhoneType);
        return country.flagRes != 0 ? country.flagRes : getCountryFlagRes(country.iso);
    }

    /** Icons for the states to show beside a number: call forwarding, voicemail, blocking (muted). */
    public ArrayList<Integer> getStatusIcons(PrivatePhoneItemOfMine item) {
        ArrayList<Integer> icons = new ArrayList<>();
        if (item.callForwardFlag) {
            icons.add(R.drawable.icon_phonenumber_forwarding);
        }
        if (item.useVoicemail == 1) {
            icons.add(R.drawable.icon_phonenumber_voicemail);
        }
        if (hasCallBlock(item)) {
            icons.add(R.drawable.icon_mute_normal);
        }
        return icons;
    }

    public void parseBicsCountryList(String list) {
        supportBicsCountries.clear();
        if (!TextUtils.isEmpty(list)) {
            for (String cc : list.split(",")) {
                if (!cc.trim().isEmpty()) {
                    supportBicsCountries.add(cc.trim());
                }
            }
        }
    }

    public void updateSupportBics(ArrayList countries) {
        supportBicsCountries.clear();
        if (countries != null) {
            for (Object cc : countries) {
                supportBicsCountries.add(String.valueOf(cc));
            }
        }
    }

    // ---- search input ----

    public static boolean isAllDigits(String text) {
        return !TextUtils.isEmpty(text) && text.matches("\\d+");
    }

    /** Area codes or city names; Canadian city names may have accented letters. */
    public boolean checkNameValid(String text, boolean canadian) {
        return text == null || text.matches(canadian ? "[\\p{L}\\d .'-]*" : "[A-Za-z\\d .'-]*");
    }

    public boolean isDigitsAndStars(String text) {
        return text != null && text.matches("[\\d*]*");
    }

    /** Four digits or stars, e.g. "12*4". */
    public boolean isStarPattern4(String text) {
        return text != null && text.matches("[\\d*]{4}");
    }

    /** Starts with a star, e.g. "*123". */
    public boolean isStarPrefix(String text) {
        return text != null && text.startsWith("*") && isDigitsAndStars(text);
    }

    /** An area code with an exchange code, six digits, e.g. "212555". */
    public boolean matchesNpaNxxPattern(String text) {
        return text != null && text.matches("\\d{6}");
    }

    /** An area code, three digits. */
    public boolean matchesAreaPattern(String text) {
        return text != null && text.matches("\\d{3}");
    }

    /** An area code, three digits, then a star and maybe more digits and stars, e.g. "408*". */
    public boolean matchesWildcard(String text) {
        return text != null && text.matches("\\d{3}\\*[\\d*]*");
    }

    /** The number starts with the area code of the number waiting to be bought. */
    public boolean matchesAreaPrefix(String number) {
        return pendingApply != null && number != null && number.startsWith(String.valueOf(pendingApply.areaCode));
    }

    public void showWarningDialog(Activity activity, String message) {
        DialogUtil.showDialog(activity, activity.getString(R.string.warning), message, null,
                activity.getString(R.string.ok), null);
    }

    public static void setLinkText(TextView textView, String text) {
        SpannableString span = new SpannableString(text);
        span.setSpan(new UnderlineSpan(), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(span);
    }

    // ---- credits, prices and the buy flow ----

    public void setPrivateNumberCredits(float credits) {
        privateNumberCredits = credits;
    }

    /** The account balance plus the credits kept for private numbers. */
    public float getBalance() {
        return UserInfoManager.getInstance().getBalance() + privateNumberCredits;
    }

    public float getCreditBalance() {
        return getBalance();
    }

    public int getCreditPriceForNewNumber() {
        return PrivatePhoneHelper.getNumberPriceValue(5);
    }

    public NumberPrice getNumberPriceForNew() {
        return PrivatePhoneHelper.getNumberPrice(5);
    }

    /** Changing a number costs what a new one costs. */
    public int getChangePhoneNumberPrice(PrivatePhoneItemOfMine item) {
        return getCreditPriceForNewNumber();
    }

    public static PrivatePhonePurchaseInfo fillPurchaseInfo(PrivatePhonePurchaseInfo info, NumberPrice price) {
        if (info == null) {
            info = new PrivatePhonePurchaseInfo();
        }
        if (price != null) {
            info.creditPrice = price.price;
            info.yearDollarPrice = price.yearDollarPrice;
            info.extraChargeMonthsPrice = price.extraChargeMonthsPrice;
        }
        return info;
    }

    public static PrivatePhonePurchaseInfo toPurchaseInfo(DTGetNumberPriceResponse response) {
        PrivatePhonePurchaseInfo info = new PrivatePhonePurchaseInfo();
        if (response != null) {
            info.productId = response.productId;
            info.isMonth = response.isMonth;
            info.monthDollarPrice = response.monthDollarPrice;
            info.yearDollarPrice = response.yearDollarPrice;
            info.creditPrice = response.price;
        }
        return info;
    }

    /** The buy screen's page: 1 while the user can still get a number for free, 2 for a first number of a user outside the US, else 3 (purchase). */
    public int getBuyType() {
        if (hasFreeNumberChance()) {
            return 1;
        }
        return DTSystemContext.getCountryCode() != 1 && !hasPhoneNumbers() ? 2 : 3;
    }

    public boolean hasFreeNumberChance() {
        return data().getFreeChance() > 0;
    }

    public boolean isFreeBuyAvailable() {
        return PrivatePhoneFreeUtil.isFreeChanceAvailable();
    }

    public void saveFreeChance(int freeChance) {
        data().setFreeChance(freeChance);
        data().saveFreeChance();
    }

    /** A new number may be added while fewer than maxPhoneCount are active. */
    public boolean canApplyNewNumber() {
        return countActiveNumbers() < maxPhoneCount;
    }

    public boolean hasNumberRedDot() {
        for (PrivatePhoneItemOfMine item : data().getOwnedItems()) {
            if (isExpiringWithin7Days(item) || isInBuffer(item)) {
                return true;
            }
        }
        return false;
    }

    public boolean isPrivateNumberFreeSmsEnabled() {
        return hasPhoneNumbers();
    }

    public PrivatePhoneInfoCanApply getPendingApply() {
        return pendingApply;
    }

    public void setPendingApply(PrivatePhoneInfoCanApply apply) {
        pendingApply = apply;
    }

    public String getPendingNumber() {
        return pendingNumber;
    }

    public void setPendingNumber(String number) {
        pendingNumber = number;
    }

    public boolean isProcessing() {
        return processing;
    }

    public void setProcessing(boolean processing) {
        this.processing = processing;
    }

    public void setForceNearByCheck(boolean force) {
        forceNearByCheck = force;
    }

    /** The JSON action that buys the number once credits are bought (type 11: US number). */
    public String buildBuy500JsonOutTwoWeek(int countryCode, int areaCode, String phoneNumber, int phoneType) {
        return buildBuyJson(11, countryCode, areaCode, phoneNumber, phoneType);
    }

    /** The same for a number outside the US (type 12). */
    public String buildBuy500JsonNoUs(int countryCode, int areaCode, String phoneNumber, int phoneType) {
        return buildBuyJson(12, countryCode, areaCode, phoneNumber, phoneType);
    }

    private static String buildBuyJson(int type, int countryCode, int areaCode, String phoneNumber, int phoneType) {
        try {
            return new JSONObject().put("type", type).put("countryCode", countryCode).put("areaCode", areaCode)
                    .put("phoneNumber", phoneNumber).put("phoneType", phoneType).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    public static void gotoLockFreeNumber(Activity activity, PrivatePhoneItemOfMine item) {
        PrivatePhoneHelper.gotoBuyActivity(activity, PrivatePhoneHelper.getItemUiType(item), item);
    }

    /** On a balance change, a number waiting for credits is renewed when it can be paid now. */
    public boolean checkBalanceForRenew(float balance) {
        PrivatePhoneItemOfMine item = currentItem;
        if (item == null || !isInBuffer(item) || item.orderPrice <= 0 || balance < item.orderPrice) {
            return false;
        }
        renewNumber(item, false, item.orderPrice);
        return true;
    }

    /** Tells the number screens that an expired number could now be renewed. */
    public boolean checkBalanceForExpire(float balance) {
        for (PrivatePhoneItemOfMine item : data().getOwnedItems()) {
            if (isInBuffer(item) && item.orderPrice > 0 && balance >= item.orderPrice) {
                DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.GET_PRIVATE_NUMBER_LIST_SUCCESS));
                return true;
            }
        }
        return false;
    }

    public void onBalanceChanged(float balance) {
        TZLog.d(TAG, "onBalanceChanged " + balance);
    }

    /** 14 while the number is in its first two weeks (free trial), 15 afterwards. */
    public int getPushTypeForTwoWeek(String phoneNumber) {
        PrivatePhoneItemOfMine item = findNumber(phoneNumber);
        if (item == null) {
            return 0;
        }
        return System.currentTimeMillis() - item.gainTime < 14 * DAY_MS ? 14 : 15;
    }

    // ---- server requests ----

    public void requestPrivateNumberList() {
        TpClient.getInstance().GetPrivateNumberList(new DTGetPrivateNumberListCmd());
    }

    /** Searches numbers (type 1: by area code and exchange code, or state and city). */
    public void requestPrivateNumber2(int type, String isoCountryCode, int areaCode, String npanxx,
                                      String nearByAreaCode, String state, String city) {
        DTRequestPrivateNumberCmd cmd = new DTRequestPrivateNumberCmd();
        cmd.countryCode = 1;
        cmd.isoCountryCode = isoCountryCode;
        cmd.areaCode = areaCode;
        cmd.npanxx = isAllDigits(npanxx) ? Integer.parseInt(npanxx) : 0;
        cmd.nearByAreaCode = nearByAreaCode;
        cmd.state = state;
        cmd.city = city;
        cmd.useStateCity = TextUtils.isEmpty(city) ? 0 : 1;
        cmd.supportCA = "CA".equalsIgnoreCase(isoCountryCode);
        cmd.forceCheckNearByType = forceNearByCheck ? 1 : 0;
        cmd.setCommandTag(type);
        TpClient.getInstance().requestPrivateNumber(cmd);
    }

    /** Searches numbers of a country (apply phone type). */
    public void requestNumberListByType(int applyPhoneType) {
        CountryItem country = countryByType(applyPhoneType);
        requestPrivateNumber2(1, country.iso, 0, null, null, null, null);
    }

    public void requestNxxList(int npa) {
        DTRequestNXXListCmd cmd = new DTRequestNXXListCmd();
        cmd.npa = npa;
        TpClient.getInstance().requestNXXList(cmd);
    }

    public void requestSpecialNumbers(String code, boolean likeSearch, boolean fuzzySearch) {
        DTRequestSpecialNumberListCmd cmd = new DTRequestSpecialNumberListCmd();
        cmd.code = code;
        cmd.likeSearch = likeSearch;
        cmd.fuzzySearch = fuzzySearch;
        TpClient.getInstance().requestSpecialNumberList(cmd);
    }

    public void queryAreaCodeByIp(String ip) {
        DTQueryAreaCodeByIpCmd cmd = new DTQueryAreaCodeByIpCmd();
        cmd.QueryIP = ip;
        TpClient.getInstance().getQueryAreaCodeByIp(cmd);
    }

    public void requestNumberPrice(PrivatePhoneInfoCanApply apply) {
        DTGetNumberPrice cmd = new DTGetNumberPrice();
        cmd.countryCode = apply.countryCode;
        cmd.areaCode = apply.areaCode;
        cmd.phoneNumber = apply.phoneNumber;
        cmd.specialNumber = getPhoneTypeOfApply(apply) == 3 ? 1 : 0;
        cmd.packageServiceId = apply.packageServiceId;
        TpClient.getInstance().getNumberPrice(cmd);
    }

    public void checkNumberStatus2(int countryCode, int areaCode, int phoneType, String phoneNumber) {
        DTCheckNumberStatusCmd cmd = new DTCheckNumberStatusCmd();
        cmd.countryCode = countryCode;
        cmd.areaCode = areaCode;
        cmd.phoneType = phoneType;
        cmd.phoneNumber = phoneNumber;
        TpClient.getInstance().checkNumberStatus(cmd);
    }

    /** Holds the number for this user while it is being bought; the screen hears the answer. */
    public void lockNumberSimple(String phoneNumber, String countryCode, String providerId) {
        sendLock(phoneNumber, countryCode, providerId, 1);
    }

    /** Lets the server give the held number to others again. */
    public void unlockNumber(String phoneNumber, String countryCode, String providerId) {
        unlockAndRemove(phoneNumber);
        sendLock(phoneNumber, countryCode, providerId, 0);
    }

    /** lockType 1 holds the number, 0 releases it. */
    private static void sendLock(String phoneNumber, String countryCode, String providerId, int lockType) {
        DTLockSelectedNumberCmd cmd = new DTLockSelectedNumberCmd();
        cmd.phoneNumber = phoneNumber;
        cmd.countryCode = countryCode;
        cmd.providerId = providerId;
        cmd.lockType = lockType;
        TpClient.getInstance().lockSelectedNumber(cmd);
    }

    /** Reports a number bought with credits (its plan, price and number). */
    public void sendCreditSecretary(String packageServiceId, int creditPrice, String phoneNumber) {
        app.stats.GaTracker.getInstance().sendEvent("private_phone", "order_with_credits",
                packageServiceId + "_" + creditPrice, 0);
        TZLog.i(TAG, "order with credits " + phoneNumber + " " + packageServiceId + " " + creditPrice);
    }

    /** Locks the number and tells the listener the result (the screen's own handler is restored). */
    public void lockNumber(String phoneNumber, String countryCode, String providerId, final LockListener listener) {
        final Object previous = UiEventDispatcher.getInstance().listenerMap.get(2049);
        UiEventDispatcher.getInstance().registerListener(2049, new UiEventListener() {
            @Override
            public void handleEvent(int eventType, Object param) {
                restore(this, previous);
                DTRestCallBase response = (DTRestCallBase) param;
                if (response != null && response.getErrCode() == 0) {
                    listener.onLockSuccess();
                } else {
                    listener.onLockFail();
                }
            }

            @Override
            public void handleRefreshUI(int eventType, Object data) {
            }
        });
        lockNumberSimple(phoneNumber, countryCode, providerId);
    }

    private static void restore(UiEventListener self, Object previous) {
        UiEventDispatcher.getInstance().unregisterListener(self);
        if (previous instanceof UiEventListener) {
            UiEventDispatcher.getInstance().registerListener(2049, (UiEventListener) previous);
        }
    }

    /** payFlag: 0 free, 2 paid (credits, or a coupon when one is given). */
    private void order(PrivatePhoneInfoCanApply apply, int payFlag, String coupon, int payYears) {
        DTOrderPrivateNumberCmd cmd = new DTOrderPrivateNumberCmd();
        cmd.countryCode = apply.countryCode;
        cmd.areaCode = apply.areaCode;
        cmd.phoneNumber = apply.phoneNumber;
        cmd.payFlag = payFlag;
        cmd.phoneType = getPhoneTypeOfApply(apply);
        cmd.payYears = payYears;
        cmd.providerId = String.valueOf(apply.providerId);
        cmd.specialNumberType = cmd.phoneType == 3 ? 1 : 0;
        cmd.packageServiceId = apply.packageServiceId;
        cmd.coupon = coupon;
        pendingApply = apply;
        TpClient.getInstance().orderPrivateNumber(cmd);
    }

    private static PrivatePhoneInfoCanApply toApply(PrivatePhoneItemOfMine item) {
        PrivatePhoneInfoCanApply apply = new PrivatePhoneInfoCanApply();
        apply.phoneNumber = item.phoneNumber;
        apply.countryCode = item.countryCode;
        apply.areaCode = item.areaCode;
        apply.providerId = item.providerId;
        apply.packageServiceId = item.packageServiceId;
        return apply;
    }

    public void orderFreeNumber(PrivatePhoneInfoCanApply apply) {
        order(apply, 0, null, 0);
    }

    public void orderCouponNumber(PrivatePhoneInfoCanApply apply, String coupon) {
        order(apply, 2, coupon, 0);
    }

    public void orderCreditNumber(PrivatePhoneInfoCanApply apply, int price) {
        order(apply, 2, null, 0);
    }

    public void orderSpecialNumber(PrivatePhoneInfoCanApply apply, int price) {
        order(apply, 2, null, 0);
    }

    /** Buys the number found by a wildcard search, under the waiting apply's area. */
    public void orderWildcardNumber(String phoneNumber) {
        PrivatePhoneInfoCanApply apply = new PrivatePhoneInfoCanApply();
        apply.phoneNumber = phoneNumber;
        apply.countryCode = 1;
        apply.areaCode = phoneNumber != null && phoneNumber.length() >= 4 ? Integer.parseInt(phoneNumber.substring(1, 4)) : 0;
        apply.category = 1;
        order(apply, 2, null, 0);
    }

    /** Buys a new number in place of an owned one. */
    public void orderChangeNumber(PrivatePhoneInfoCanApply apply, PrivatePhoneItemOfMine oldItem, boolean free) {
        currentItem = oldItem;
        order(apply, free ? 0 : 2, null, 0);
    }

    public void orderCreditNumberForItem(PrivatePhoneItemOfMine item, int price) {
        order(toApply(item), 2, null, 0);
    }

    /** Buys or renews an owned number with credits (type is the buy screen's UI type). */
    public void orderPrivatePhone(PrivatePhoneItemOfMine item, boolean isBIC, int price, int type) {
        currentItem = item;
        order(toApply(item), 2, null, 0);
    }

    public void renewNumber(PrivatePhoneItemOfMine item, boolean free, int price) {
        currentItem = item;
        order(toApply(item), free ? 0 : 2, null, 0);
    }

    /** Pays a year ahead (or, with newYear, starts yearly payment) for the number. */
    public void handleExtendYear(PrivatePhoneItemOfMine item, int price, boolean newYear) {
        currentItem = item;
        order(toApply(item), 2, null, 1);
    }

    public void deletePrivateNumber(String phoneNumber, DeleteCallback callback) {
        deleteCallback = callback;
        deletingNumber = phoneNumber;
        DTDeletePrivateNumberCmd cmd = new DTDeletePrivateNumberCmd();
        cmd.phoneNumber = phoneNumber;
        TpClient.getInstance().deletePrivateNumber(cmd);
    }

    public void reactivateGoogleVoiceNumber() {
        reactivatingItem = getGoogleVoicePhoneItem();
        DTReactivateGoogleVoiceNumberCmd cmd = new DTReactivateGoogleVoiceNumberCmd();
        cmd.phoneNumber = reactivatingItem == null ? null : reactivatingItem.phoneNumber;
        TpClient.getInstance().reactivateGoogleVoiceNumber(cmd);
    }

    /** Sends the number's settings (forwarding, blocking, voicemail, name) to the server. */
    public void uploadPrivateNumberSetting(PrivatePhoneItemOfMine item) {
        updatePhoneNumberSettingWithTag(item, 0);
    }

    public void updatePhoneNumberSettingWithTag(PrivatePhoneItemOfMine item, int tag) {
        if (item == null) {
            return;
        }
        saveItem(item);
        DTPrivateNumberSettingCmd cmd = new DTPrivateNumberSettingCmd();
        cmd.item = item;
        cmd.setCommandTag(tag);
        TpClient.getInstance().privateNumberSetting(cmd);
    }

    // ---- answers ----

    public void onGetPrivateNumberListResponse(DTGetPrivateNumberListResponse response) {
        ArrayList<PrivatePhoneItemOfMine> list = response.privatePhoneList == null ? new ArrayList<>() : response.privatePhoneList;
        data().clearOwnedItems();
        data().mergeServerItems(list);
        data().fillPendingItems(list);
        for (PrivatePhoneItemOfMine item : list) {
            item.filterSetting = PrivatePhoneJsonBuilder.buildFilterSetting(item);
        }
        PrivatePhoneDbUtil.savePrivatePhoneItems(list);
        DtUtil.suspendPrivateNumberWhenNotBind(DTApplication.getInstance());
        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.GET_PRIVATE_NUMBER_LIST_SUCCESS));
    }

    public void onGetPrivateNumberListFailed(DTGetPrivateNumberListResponse response) {
        TZLog.e(TAG, "get private number list failed " + response.getErrCode() + " " + response.getReason());
    }

    /** A bought or renewed number gets its new plan; the list and the balance it was paid from are then fetched again. */
    public void onOrderPrivateNumberResponse(DTOrderPrivateNumberResponse response) {
        if (response.getErrCode() != 0) {
            return;
        }
        data().updateItemFromList(response.phoneNumber, response.payType, response.gainTime, response.payTime,
                response.expireTime, response.provision);
        PrivatePhoneDbUtil.updatePlanInfo(response.phoneNumber, response.payType, response.gainTime, response.payTime,
                response.expireTime, response.provision);
        if (pendingApply != null && TextUtils.equals(pendingApply.phoneNumber, response.phoneNumber)) {
            pendingApply = null;
            if (hasFreeNumberChance()) {
                saveFreeChance(0);
            }
        }
        requestPrivateNumberList();
        TpClient.getInstance().getMyBalance();
    }

    public void onDeletePrivateNumberResponse(DTRestCallBase response) {
        if (response.getErrCode() == 0 && deletingNumber != null) {
            removePrivatePhoneNumber(deletingNumber);
        }
        deletingNumber = null;
        DeleteCallback callback = deleteCallback;
        deleteCallback = null;
        if (callback != null) {
            callback.onComplete();
        }
    }

    public void onReactivateGoogleVoiceNumberResponse(DTRestCallBase response) {
        if (response.getErrCode() == 0) {
            requestPrivateNumberList();
        }
    }

    /** A server notice about a number (bought, renewed, expired, ...): fetch the list again. */
    public void onPrivateNumberMessage(DTMessage message) {
        TZLog.i(TAG, "onPrivateNumberMessage " + message.getContent());
        requestPrivateNumberList();
    }
}
