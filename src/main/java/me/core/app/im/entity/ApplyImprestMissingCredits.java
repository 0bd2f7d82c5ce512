/*
 * Builds a report for an app-wall offer that was completed but earned no credits. It copies the
 * offer's fields from a DTSuperOfferWallObject at construction, together with the app version, the
 * current VPN state and two country codes.
 */
package me.core.app.im.entity;

import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.core.app.im.util.DtUtil;

/**
 * 完成的appwall offer 却没有给积分
 */
public class ApplyImprestMissingCredits {
    public int offerType;

    public String offerNameMd5;

    public long completedTime;

    public String appVersion;

    public int adProviderId;

    public int vpnConnected;

    public String rewards;

    public int countryCode;

    public String storeId;

    public String offerName;

    public long clickedTime;

    public String offerId;

    public int countryCodeByCarrier;

    /**
     * item must be non-null. Each getter is read once here, so later reassignments on item do not
     * reach this report.
     */
    public ApplyImprestMissingCredits( DTSuperOfferWallObject item){
         this.offerType = item.getOffertype();

         this.offerNameMd5 = item.getMd5Name();

         this.completedTime = item.getCompletedTime();

         this.appVersion = DtUtil.getAppVersionName();

         this.adProviderId = item.getAdProviderType();

        // 1 while a VPN interface is up, else 0.
        this.vpnConnected = DtUtil.checkVPNConnectionByNetworkInterface() ? 1 : 0;
         this.rewards = item.getReward();

         // Two country codes are recorded: one from getADCountryCode and one from
         // getCountryCodeForSMS, stored as countryCodeByCarrier.
         this.countryCode =  DtUtil.getADCountryCode();

         this.storeId = item.getPackageName();

         this.offerName = item.getName();

         this.clickedTime = item.getClickedTime();

         this.offerId = item.getOfferId();

         this.countryCodeByCarrier = DtUtil.getCountryCodeForSMS();
    }
}
