/*
 * Data holder for promotion settings: a string list kept as blackList and a list of ContentBean
 * entries made of ints, strings and one double. @Keep stops code shrinking from removing or
 * renaming these classes and members, so reflection that depends on their names keeps working. The
 * plain getters and setters let a reflective mapper fill the objects.
 */
package me.core.app.im.mvp.modules.ad.toppromotion;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Keep
public class TopPromotionInfo {
    /**
     * Both lists start empty, so the getters return non-null until a setter stores null. If one
     * does, toString throws on toArray.
     */
    private List<String> blackList = new ArrayList<>();
    private List<TopPromotionInfo.ContentBean> content = new ArrayList<>();

    public List<String> getBlackList() {
        return blackList;
    }

    public void setBlackList(List<String> blackList) {
        this.blackList = blackList;
    }

    public List<TopPromotionInfo.ContentBean> getContent() {
        return content;
    }

    public void setContent(List<TopPromotionInfo.ContentBean> content) {
        this.content = content;
    }

    @Override
    public String toString() {
        // Prints each list through Arrays.toString, so every ContentBean shows up through its own
        // toString.
        return "TopPromotionInfo{" +
                "blackList=" + Arrays.toString(blackList.toArray()) +
                ", content=" + Arrays.toString(content.toArray()) +
                '}';
    }

    /**
     * The class is static nested, so it can be created without an enclosing TopPromotionInfo
     * instance. Fields never set stay 0, 0.0 or null.
     */
    @Keep
    public static class ContentBean {
        private int position;
        private String id;
        private int enable;
        private int showTimes;
        private int clickTimes;
        private String imgUrl;
        private String actionUrl;
        private double rewardAmount;
        private int ratio;
        private int showingSecond;

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getEnable() {
            return enable;
        }

        public void setEnable(int enable) {
            this.enable = enable;
        }

        public int getShowTimes() {
            return showTimes;
        }

        public void setShowTimes(int showTimes) {
            this.showTimes = showTimes;
        }

        public int getClickTimes() {
            return clickTimes;
        }

        public void setClickTimes(int clickTimes) {
            this.clickTimes = clickTimes;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getActionUrl() {
            return actionUrl;
        }

        public void setActionUrl(String actionUrl) {
            this.actionUrl = actionUrl;
        }

        public double getRewardAmount() {
            return rewardAmount;
        }

        public void setRewardAmount(double rewardAmount) {
            this.rewardAmount = rewardAmount;
        }

        public int getRatio() {
            return ratio;
        }

        public void setRatio(int ratio) {
            this.ratio = ratio;
        }

        public int getShowingSecond() {
            return showingSecond;
        }

        public void setShowingSecond(int showingSecond) {
            this.showingSecond = showingSecond;
        }

        @Override
        public String toString() {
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
