package me.core.app.im.entity;

/**
 * Which invite entrances show the bonus mark.
 */
public class InviteInterfaceBonus {
    public boolean EntranceDailyCheckIn;
    public boolean EntranceEarnCredit;
    public boolean EntranceFindFriend;
    public boolean EntranceMore;
    public boolean EntranceOthers;
}
