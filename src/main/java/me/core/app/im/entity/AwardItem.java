package me.core.app.im.entity;

/** The reward of the lucky box (common config key "awardItem", read with Gson): its credits. */
public class AwardItem {
    public int credit;

    public int getCredit() {
        return credit;
    }
}
