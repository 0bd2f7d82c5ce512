/*
 * Holds configuration for the credits invite assistance feature as plain fields with getters and
 * setters. It has two lists of blocked string entries and a list of content entries. Each
 * ContentBean describes one item with an image, an action link, a reward amount and several
 * numeric counters and flags; the code here only stores these values and never interprets them.
 * @Keep on both classes keeps field names intact under shrinking, which mapping by field name
 * relies on.
 */
package me.core.app.im.mvp.modules.webactivity.creditsassistance.data;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Keep
public class CreditsInviteAssistanceConfigData {

    /** 黑名单 */
    private List<String> blackList = new ArrayList<>();
    /** 号码黑名单 */
    private List<String> numberBlackList = new ArrayList<>();
    /**
     * Content entries, empty by default rather than null.
     */
    private List<ContentBean> content = new ArrayList<>();

    public List<String> getBlackList() {
        return blackList;
    }

    public List<ContentBean> getContent() {
        return content;
    }

    /**
     * Getter for property 'numberBlackList'.
     *
     * @return Value for property 'numberBlackList'.
     */
    public List<String> getNumberBlackList() {
        return numberBlackList;
    }

    /**
     * The setters store the given reference without copying it, so later changes to the caller's
     * list show through, and passing null replaces the empty default with null.
     */
    public void setBlackList(List<String> blackList) {
        this.blackList = blackList;
    }

    public void setContent(List<ContentBean> content) {
        this.content = content;
    }
    /**
     * Sets new numberBlackList
     *
     * @param numberBlackList New value for numberBlackList
     */
    public void setNumberBlackList(List<String> numberBlackList) {
        this.numberBlackList = numberBlackList;
    }
    /**
     * Prints blackList and content only; numberBlackList is not included.
     */
    @Override
    public String toString() {
        return "CreditsInviteAssistanceConfigData{" +
                "blackList=" + Arrays.toString(blackList.toArray()) +
                ", content=" + Arrays.toString(content.toArray()) +
                '}';
    }

    @Keep
    public static class ContentBean {
        private int position;
        private String id;
        private int enable;
        private int showTimes;
        private int clickTimes;
        private int ratio;
        private String imgUrl;
        private String actionUrl;
        /**
         * Held as a double, so amounts are binary floating point rather than exact decimals.
         */
        private double rewardAmount;

        private int showingSecond;

        public String getActionUrl() {
            return actionUrl;
        }

        public int getClickTimes() {
            return clickTimes;
        }

        public int getEnable() {
            return enable;
        }

        public String getId() {
            return id;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public int getPosition() {
            return position;
        }

        public int getRatio() {
            return ratio;
        }

        public double getRewardAmount() {
            return rewardAmount;
        }

        public int getShowTimes() {
            return showTimes;
        }

        public int getShowingSecond() {
            return showingSecond;
        }

        public void setActionUrl(String actionUrl) {
            this.actionUrl = actionUrl;
        }

        public void setClickTimes(int clickTimes) {
            this.clickTimes = clickTimes;
        }

        public void setEnable(int enable) {
            this.enable = enable;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setRatio(int ratio) {
            this.ratio = ratio;
        }

        public void setRewardAmount(double rewardAmount) {
            this.rewardAmount = rewardAmount;
        }

        public void setShowTimes(int showTimes) {
            this.showTimes = showTimes;
        }

        public void setShowingSecond(int showingSecond) {
            this.showingSecond = showingSecond;
        }

        @Override
        public String toString() {
            // Includes every field and quotes the string fields; a null string prints as null
            // inside the quotes.
            return "ContentBean{" +
                    "position=" + position +
                    ", id='" + id + '\'' +
                    ", enable=" + enable +
                    ", showTimes=" + showTimes +
                    ", clickTimes=" + clickTimes +
                    ", imgUrl='" + imgUrl + '\'' +
                    ", actionUrl='" + actionUrl + '\'' +
                    ", rewardAmount=" + rewardAmount +
                    ", ratio=" + ratio +
                    ", showingSecond=" + showingSecond +
                    '}';
        }
    }
}
