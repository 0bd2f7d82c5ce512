/*
 * Static helpers for super offerwall offers: building a DTSuperOfferWallObject from server offer
 * info, normalizing and matching offer names, mapping provider types to short tags, choosing a
 * description and formatting offers for logs. normalizeOfferName is shared by name matching and by
 * the md5 name derived when the server sends none, so changing it changes both.
 */
package me.core.app.im.superofferwall;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.DtUtil;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTAdOfferInfo;

import org.apache.commons.lang.StringUtils;

public abstract class SuperOfferwallUtils {
    /**
     * Returns false if either name is null. Both names are normalized, then the longer one is
     * passed first to StringUtils.containsIgnoreCase.
     */
    public static boolean areOfferNamesMatching(String offerNameInTip, String name) {
        if (offerNameInTip == null || name == null) {
            return false;
        }
        offerNameInTip = normalizeOfferName(offerNameInTip);
        name = normalizeOfferName(name);
        // Example: "Gem Rush: Level 5" becomes "Gem Rush" and "gem rush (iOS)" becomes "gem rush";
        // equal lengths take the second call, which returns true. An empty normalized name is
        // contained in any name, so it matches everything.
        if (offerNameInTip.length() > name.length()) {
            return StringUtils.containsIgnoreCase(offerNameInTip, name);
        }
        return StringUtils.containsIgnoreCase(name, offerNameInTip);
    }

    public static DTSuperOfferWallObject createSuperOfferWallObject(DTAdOfferInfo offerItemInfo, int offerType) {
        DTSuperOfferWallObject item = new DTSuperOfferWallObject();
        item.setMd5Name(offerItemInfo.md5Name);
        item.setName(offerItemInfo.offerName);
        // Without a server md5Name, one is derived from the normalized name; with neither md5Name
        // nor name, it stays as given.
        if (item.getMd5Name() == null || item.getMd5Name().equals("")) {
            if (item.getName() != null && !item.getName().equals("")) {
                String title = normalizeOfferName(item.getName());
                item.setMd5Name(computeMd5(title));
            }
        }
        item.setConverationRate(offerItemInfo.cRate);
        item.setOfferId(offerItemInfo.offerId);
        item.setOffertype(offerType);
        item.setAdProviderType(offerItemInfo.adProviderId);
        item.setDetail(offerItemInfo.desc);
        item.setLinkAction(offerItemInfo.link);
        item.setInstructions(offerItemInfo.instructions);
        item.setImpressionUrlList(offerItemInfo.impressionUrlList);
        item.setIsFromserver(offerItemInfo.isFromServer);
        // The amount is cast to int, truncating toward zero, so 12.9 becomes the string "12".
        item.setReward(((int) offerItemInfo.amount) + "");
        item.setOfferFree(offerItemInfo.free);
        item.setImageUrl(offerItemInfo.imageUrl);
        item.setConverationRate(offerItemInfo.cRate);
        copyOfferExtras(item, offerItemInfo);
        return item;
    }

    public static String normalizeOfferName(String name) {
        if (name == null) {
            return "";
        }
        // Only the text before the first hyphen, en dash or colon is kept, so "Tile Quest –
        // Puzzle" becomes "Tile Quest".
        String[] array = name.split("[-–:]");
        String result = array[0].trim();
        // A trailing parenthesized part is cut only when the name does not start with "(": "Tile
        // Quest (US)" becomes "Tile Quest", while "(Beta)" is kept.
        if (result.endsWith(")") && !result.startsWith("(")) {
            array = result.split("\\(");
            return array[0].trim();
        }

        return result;
    }

    public static String getAdProviderTag(int adType) {
        String adTag = "";
        if (adType == 18) {
            adTag = "G";
        } else if (adType == 3) {
            adTag = "F";
        } else if (adType == 101) {
            adTag = "I";
        } else if (adType == 55) {
            adTag = "P";
        } else if (adType == 46) {
            adTag = "M";
        } else if(adType == 34) {
            adTag = "AM";
        } else if (adType == 56) {
            adTag = "AL";
        } else {
            // Unmapped provider types fall back to their decimal value, so 7 becomes "7".
            adTag = "" + adType;
        }
        return adTag;
    }

    public static String computeMd5(String str) {
        return DtUtil.getMd5(str);
    }

    public static String getOfferDescription(Context context, DTSuperOfferWallObject offer) {
        // The server detail is used unless it is empty. It is also skipped for a type 1 offer from
        // provider 18 with a reward under 100 whose detail passes StringUtils.equalsIgnoreCase with "Free Install and
        // Run". In those cases the generic superofferwall_content text is used.
        if ( (!TextUtils.isEmpty(offer.detail) && !(offer.getOffertype() == 1 && (isGrowAdProvider(offer.getAdProviderType()) && offer.getRewardFloat() < 100 && StringUtils.equalsIgnoreCase(offer.detail, "Free Install and Run")) ) ) ) {
            return offer.detail;
        }
        return DTApplication.getInstance().getString(R.string.superofferwall_content);
    }

    public static boolean isGrowAdProvider(int adProviderType) {
        return adProviderType == 18;
    }

    /**
     * Used by createSuperOfferWallObject. Sets the images, repeat, reborned and completion state,
     * support URL, banner list, availability, package name and value title type on the given
     * object.
     */
    public static void copyOfferExtras(DTSuperOfferWallObject superOfferWallObject, DTAdOfferInfo offerItemInfo) {
        superOfferWallObject.setBannerImageUrl(offerItemInfo.bannerImageUrl);
        superOfferWallObject.setFullImageUrl(offerItemInfo.fullImageUrl);
        superOfferWallObject.setRepeatOffer(offerItemInfo.repeated);
        superOfferWallObject.setReborned(offerItemInfo.reborned);
        superOfferWallObject.setCompletedOffer(offerItemInfo.competed);
        superOfferWallObject.setSupportUrl(offerItemInfo.supportUrl);
        superOfferWallObject.setBannerInfoList(offerItemInfo.bannerInfoList);
        superOfferWallObject.setConverationRate(offerItemInfo.cRate);
        superOfferWallObject.setTmpUnavailable(offerItemInfo.tmpUnavailable);
        superOfferWallObject.setPackageName(offerItemInfo.getPackageName());
        superOfferWallObject.setValueTitleType(offerItemInfo.valueTitleType);
    }

    /**
     * Each offer becomes "(offerName = X adType = N) " with a trailing space, and an empty list
     * gives an empty string. Elements must be DTSuperOfferWallObject, or the cast fails.
     */
    public static String describeOffers(ArrayList offerWallList) {
        String str = "";
        Iterator iterator = offerWallList.iterator();
        while(iterator.hasNext()){
            DTSuperOfferWallObject item = (DTSuperOfferWallObject) iterator.next();
            str += "(offerName = " + item.name + " adType = " + item.getAdProviderType() + ") ";
        }
        return str;
    }
}
