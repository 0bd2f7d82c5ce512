/*
 * Holds the look of one guide page: image name or URL, local image resource, title, gradient
 * colors and orientation, and campaign country. Two static lookups go with it: finding a local
 * image resource by image name in a list of rules, and turning a direction string into a
 * GradientDrawable orientation. Its toString lists most fields but leaves out colorArr and
 * campaignCountry.
 */
package me.core.app.im.phonenumberadbuy.registerguide;

import android.graphics.drawable.GradientDrawable;

import java.util.ArrayList;
import java.util.List;

public class AdGuideUiRules {
    public String imageName;
    public String title;
    public String imageUrl;
    public int localImgResId;
    public List<String> colorArr;
    public GradientDrawable.Orientation orientation;
    public String campaignCountry;


    public static final String ORIEN_BOTTOM_TOP = "bottom_top";//从底部到顶部
    public static final String ORIEN_BL_TR = "bottomleft_topright";//从左下角到右上角
    public static final String ORIEN_BR_TL = "bottomright_topleft";//从右下角到左上角
    public static final String ORIEN_LEFT_RIGHT = "left_right";//从左到右
    public static final String ORIEN_RIGHT_LEFT = "right_left";//从右到左
    public static final String ORIEN_TL_BR = "topleft_bottomright";//从左上角到右下角
    public static final String ORIEN_TR_BL = "topright_bottomleft";//从右上角到左下角
    public static final String ORIEN_TOP_BOTTOM = "top_bottom";//从上到下

    /**
     * Scans in list order, skips null entries and returns the resource of the first rule whose
     * imageName equals imgName, so a duplicate name later in the list is never reached; 0 means no
     * match, and an empty list always gives 0.
     */
    public static int getLocalImgResIdByName(String imgName, ArrayList<AdGuideUiRules> ruleList) {
        for (AdGuideUiRules rule : ruleList) {
            if (rule != null && rule.imageName.equals(imgName)) {
                return rule.localImgResId;
            }
        }
        return 0;
    }

    /**
     * Matches only the exact ORIEN_ strings, since a string switch compares with equals; any other
     * string, for instance "Left_Right" with different case, falls back to TOP_BOTTOM, the same
     * result as ORIEN_TOP_BOTTOM.
     */
    public static GradientDrawable.Orientation getOrienationFromConfig(String orien) {
        switch (orien) {
            case ORIEN_LEFT_RIGHT:
                return GradientDrawable.Orientation.LEFT_RIGHT;
            case ORIEN_RIGHT_LEFT:
                return GradientDrawable.Orientation.RIGHT_LEFT;
            case ORIEN_TOP_BOTTOM:
                return GradientDrawable.Orientation.TOP_BOTTOM;
            case ORIEN_BOTTOM_TOP:
                return GradientDrawable.Orientation.BOTTOM_TOP;
            case ORIEN_BR_TL:
                return GradientDrawable.Orientation.BR_TL;
            case ORIEN_TR_BL:
                return GradientDrawable.Orientation.TR_BL;
            case ORIEN_TL_BR:
                return GradientDrawable.Orientation.TL_BR;
            case ORIEN_BL_TR:
                return GradientDrawable.Orientation.BL_TR;
        }

        return GradientDrawable.Orientation.TOP_BOTTOM;
    }

    @Override
    public String toString() {
        return "AdGuideUiRules : "
                + "imageName => "
                + imageName
                + " title => "
                + title
                + " imageUrl => "
                + imageUrl
                + " localImgResId => "
                + localImgResId
                + " orientation => "
                + orientation;
    }
}
