/*
 * Holds one promoted app's display fields plus parallel per-step lists, which the local data
 * source reads by the same index.
 */
package me.core.app.im.mvp.modules.ad.superofferwall.promoteselfapp.data;

import java.util.List;

public class AdInfo {

    public String appName;
    public String description;
    public String logoImgUrl;
    public int locLogoImgUrl;

    public List<Integer> creditNumberList;
    public List<String> stepDesList;
    public List<Boolean> isCompleteList;
    public List<Boolean> isRewardedList;


}
