/*
 * Builds the fixed description of the GoDap promotion offer and stores its switches in
 * PromotePrefs. The constructor reads the name and description from string resources and sets a
 * bundled drawable as the logo. It then fills four step lists and hands the result to the base
 * class through intData. The flag that isValid reads is written by setConfig, along with seven
 * other settings and a commit, and also by setIsValid on its own. getInstance is the only way to
 * get an object, and each call runs the whole constructor again.
 */
package me.core.app.im.mvp.modules.ad.superofferwall.promoteselfapp.data.source.local;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;

import me.core.app.im.manager.DTApplication;
import me.core.app.im.mvp.modules.ad.superofferwall.promoteselfapp.data.AdInfo;
import me.elrania.app.im.core.R;

import app.reminder.PromotePrefs;

public class PromoteLocalDataSourceForGodap extends PromoteLocalDataSourceBase {

    /**
     * Step count of this offer; each of the four lists built in the constructor holds this many
     * entries.
     */
    public static int ALL_NUM = 4;


    private PromoteLocalDataSourceForGodap() {
        Context context = DTApplication.getInstance().getApplicationContext();
        Resources res = context.getResources();
        String name = res.getString(R.string.godap_name);
        String description = res.getString(R.string.godap_dec);
        int logoLocalImg = R.drawable.icon_promote_godap_godap;
        String logoUrlImg = "";

        AdInfo pi = new AdInfo();
        pi.appName = name;
        pi.description = description;
        pi.locLogoImgUrl = logoLocalImg;
        pi.logoImgUrl = logoUrlImg;

        pi.stepDesList = new ArrayList<>();
        pi.stepDesList.add("Download and start");
        pi.stepDesList.add("Use GoDap to send a file to your friend");
        pi.stepDesList.add("Open GoDap on 8th day and share it");
        pi.stepDesList.add("Open GoDap on 31th day and share it");
        // Credits for the four steps in listed order; together they add up to 4 + 3 + 4 + 5 = 16.
        pi.creditNumberList = new ArrayList<>();
        pi.creditNumberList.add(4);
        pi.creditNumberList.add(3);
        pi.creditNumberList.add(4);
        pi.creditNumberList.add(5);

        // Every step starts as neither completed nor rewarded.
        pi.isCompleteList = new ArrayList<>();
        pi.isCompleteList.add(false);
        pi.isCompleteList.add(false);
        pi.isCompleteList.add(false);
        pi.isCompleteList.add(false);

        pi.isRewardedList = new ArrayList<>();
        pi.isRewardedList.add(false);
        pi.isRewardedList.add(false);
        pi.isRewardedList.add(false);
        pi.isRewardedList.add(false);

        intData(pi);
    }


    @Override
    public boolean isValid() {
        // Reads false until setConfig or setIsValid has stored this key.
        boolean valid_offer = PromotePrefs.getBoolean("promote_godap_offer_rate_enable", false);
        return valid_offer;
    }

    @Override
    public boolean isCompetePromoteOffer() {
        return PromotePrefs.getBoolean("compete_promote_godap_offer", false);
    }


    @Override
    public void setConfig(boolean isEnable, boolean searchKeyEnable, int position, boolean showAfterCheckIn, int maxNum, String pkgName, String url, String searchKey) {
        PromotePrefs.putValue("promote_godap_offer_rate_enable", isEnable);
        PromotePrefs.putValue("promote_godap_offer_rate_enable_search_key", searchKeyEnable);
        PromotePrefs.putValue("promote_godap_offer_position", position);
        PromotePrefs.putValue("promote_godap_show_in_after_miravo_after_checkin", showAfterCheckIn);
        PromotePrefs.putValue("promote_godap_show_in_after_miravo_max_mun", maxNum);
        PromotePrefs.putValue("promote_godap_offer_pknane", pkgName);
        PromotePrefs.putValue("promote_godap_offer_url", url);
        PromotePrefs.putValue("promote_godap_search_key", searchKey);
        PromotePrefs.commit();

    }

    @Override
    public void setIsValid(boolean isValid) {
        PromotePrefs.putBoolean("promote_godap_offer_rate_enable", isValid);

    }

    @Override
    public void setIsCompetePromoteOffer(boolean isComplete) {
        PromotePrefs.putBoolean("compete_promote_godap_offer", isComplete);
    }


    /**
     * Returns a new object on every call, so each caller gets its own AdInfo built from fresh
     * resource reads.
     */
    public static PromoteLocalDataSourceForGodap getInstance() {

        return new PromoteLocalDataSourceForGodap();
    }


}
