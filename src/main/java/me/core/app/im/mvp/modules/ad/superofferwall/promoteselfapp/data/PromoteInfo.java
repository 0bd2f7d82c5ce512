/*
 * Serializable model of a promoted app and its ordered reward steps, built by the local data
 * source from AdInfo and its stored task file. The outer object carries display fields and the
 * step list. Each nested Step carries its number, credit amount, description, and its completion
 * and reward flags.
 */
package me.core.app.im.mvp.modules.ad.superofferwall.promoteselfapp.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PromoteInfo implements Serializable {

    private String appName;

    private String description;

    private String logoImgUrl;

    private int locLogoImgUrl;


    /**
     * Starts as an empty list so getStepList returns a list, not null, until setStepList replaces
     * it. setStepList keeps whatever reference it is given, null included.
     */
    private List<Step> stepList = new ArrayList<Step>(0);


    public String getAppName() {
        return appName;
    }

    public String getDescription() {
        return description;
    }

    public int getLocLogoImgUrl() {
        return locLogoImgUrl;
    }

    public String getLogoImgUrl() {
        return logoImgUrl;
    }

    /**
     * Raw List type; the local data source fills it with PromoteInfo.Step objects.
     */
    public List getStepList() {
        return stepList;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLocLogoImgUrl(int locLogoImgUrl) {
        this.locLogoImgUrl = locLogoImgUrl;
    }

    public void setLogoImgUrl(String logoImgUrl) {
        this.logoImgUrl = logoImgUrl;
    }

    public void setStepList(List stepList) {
        this.stepList = stepList;
    }

    /**
     * Gson serialises these private fields by name, so isComplete and isRewarded double as the
     * keys the local data source reads back from the task file.
     */
    public static class Step implements Serializable {

        /**
         * One-based position, set to list index plus one when steps are built, and used by
         * getStepRewardStatus for lookup.
         */
        private int stepNumber;

        private int creditNumber;

        private String stepDes;

        private boolean isComplete;

        private boolean isRewarded;

        public int getCreditNumber() {
            return creditNumber;
        }

        public String getStepDes() {
            return stepDes;
        }

        public int getStepNumber() {
            return stepNumber;
        }

        public boolean isComplete() {
            return isComplete;
        }

        public boolean isRewarded() {
            return isRewarded;
        }

        public void setComplete(boolean complete) {
            isComplete = complete;
        }

        public void setCreditNumber(int creditNumber) {
            this.creditNumber = creditNumber;
        }

        public void setRewarded(boolean rewarded) {
            isRewarded = rewarded;
        }

        public void setStepDes(String stepDes) {
            this.stepDes = stepDes;
        }

        public void setStepNumber(int stepNumber) {
            this.stepNumber = stepNumber;
        }

        @Override
        public String toString() {
            return "Step{" +
                    "stepNumber=" + stepNumber +
                    ", creditNumber=" + creditNumber +
                    ", stepDes='" + stepDes + '\'' +
                    ", isComplete=" + isComplete +
                    ", isRewarded=" + isRewarded +
                    '}';
        }
    }

}
