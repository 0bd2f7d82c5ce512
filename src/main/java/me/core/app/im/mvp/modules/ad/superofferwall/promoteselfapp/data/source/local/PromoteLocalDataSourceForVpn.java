/*
 * Builds the fixed description of the SkyVPN promotion offer and stores its switches in
 * PromotePrefs, following the same pattern as the GoDap source but with skyvpn keys. The
 * constructor takes the name and description from string resources and a bundled drawable as the
 * logo, fills four step lists and passes the AdInfo to the base class through intData. isValid
 * reads the flag that both setConfig and setIsValid write. The constructor is public, so objects
 * can be made directly as well as through getInstance, which builds a new one per call.
 */
package me.core.app.im.mvp.modules.ad.superofferwall.promoteselfapp.data.source.local;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;

import me.core.app.im.manager.DTApplication;
import me.core.app.im.mvp.modules.ad.superofferwall.promoteselfapp.data.AdInfo;
import me.elrania.app.im.core.R;

import app.reminder.PromotePrefs;

public class PromoteLocalDataSourceForVpn extends PromoteLocalDataSourceBase {

    /**
     * Number of steps; every list filled by the constructor has exactly this many entries.
     */
    public static final int ALL_NUM = 4;


    public PromoteLocalDataSourceForVpn() {
        Context context = DTApplication.getInstance().getApplicationContext();
        Resources res = context.getResources();
        String name = res.getString(R.string.skyvpn_name);
        String description = res.getString(R.string.skyvpn_dec);

        int logoLocalImg = R.drawable.skyvpn_icon;
        String logoUrlImg = "";

        AdInfo pi = new AdInfo();
        pi.appName = name;
        pi.description = description;
        pi.locLogoImgUrl = logoLocalImg;
        pi.logoImgUrl = logoUrlImg;

        pi.stepDesList = new ArrayList<>();
        pi.stepDesList.add("Download and start");
        pi.stepDesList.add("Connect SkyVPN Service");
        pi.stepDesList.add("Open SkyVPN on 8th day and share it");
        pi.stepDesList.add("Open SkyVPN on 31th day and share it");
        // Credits per step in listed order: the first step earns 0, so the offer totals 0 + 3 + 3
        // + 4 = 10.
        pi.creditNumberList = new ArrayList<>();
        pi.creditNumberList.add(0);
        pi.creditNumberList.add(3);
        pi.creditNumberList.add(3);
        pi.creditNumberList.add(4);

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
        // Defaults to false when the key has never been written.
        boolean valid_offer = PromotePrefs.getBoolean("promote_skyvpn_offer_rate_enable", false);
        return valid_offer;
    }

    @Override
    public boolean isCompetePromoteOffer() {
        return PromotePrefs.getBoolean("compete_promote_skyvpn_offer", false);
    }


    @Override
    public void setConfig(boolean isEnable, boolean searchKeyEnable, int position, boolean showAfterCheckIn, int maxNum, String pkgName, String url, String searchKey) {
        PromotePrefs.putValue("promote_skyvpn_offer_rate_enable", isEnable);
        PromotePrefs.putValue("promote_skyvpn_offer_rate_enable_search_key", searchKeyEnable);
        PromotePrefs.putValue("promote_skyvpn_offer_position", position);
        PromotePrefs.putValue("promote_skyvpn_offer_pknane", pkgName);
        PromotePrefs.putValue("promote_skyvpn_offer_url", url);
        // This key spells the app as sky_vpn, unlike the other keys here, so any code reading the
        // check-in setting must use this exact spelling.
        PromotePrefs.putValue("promote_sky_vpn_show_in_after_miravo_after_checkin", showAfterCheckIn);
        PromotePrefs.putValue("promote_skyvpn_show_in_after_miravo_max_mun", maxNum);
        PromotePrefs.putValue("promote_skyvpn_search_key", searchKey);
        PromotePrefs.commit();

    }

    @Override
    public void setIsValid(boolean isValid) {
        PromotePrefs.putBoolean("promote_skyvpn_offer_rate_enable", isValid);

    }

    @Override
    public void setIsCompetePromoteOffer(boolean isComplete) {
        // Writes the same key that isCompetePromoteOffer reads, which defaults to false.
        PromotePrefs.putBoolean("compete_promote_skyvpn_offer", isComplete);
    }


    public static PromoteLocalDataSourceForVpn getInstance() {
        return new PromoteLocalDataSourceForVpn();
    }

}
