package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Asks the server for the surprise reward of a chat ad (glb/v1/commonreward): the reward type
 * and entrance, the ad type shown, whether the lottery may be offered (BOOL), and in ad test
 * mode the reward and credit the tester wants back.
 */
public class New3CommonRewardCmd extends DTRestCallBase {
    public int type;
    public int isreward;
    public int entrance;
    public int adtype;
    public int isshowlottery;
    public int testgetreward;
    public int testgetcredt;
}
