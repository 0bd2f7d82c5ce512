/*
 * Holds, for one lottery id, int flags for whether its click and download counts reached the
 * user's requirement, and formats all three fields for logging.
 */
package app.lottery;

/**
 *
 * @Desc 抽奖状态(点击数，下载数是否达到用户的需求)
 *
 */
public class LotteryStatus {
    public long lotteryId;              //抽奖的id
    public int isClickEnough;           //点击数是否达到用户的需求
    public int isDownloadEnough;        //下载数是否达到用户的需求


    @Override
    public String  toString() {
        String str = " { lotteryId = " + lotteryId;
        str += " ; isClickEnough = " + isClickEnough;
        str += " ; isDownloadEnough = " + isDownloadEnough;
        str += " } ";
        return str;
    }
}
