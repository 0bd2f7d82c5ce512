package me.elrania.baseadlibrary.ad.scheme.data;

/**
 * Counts of one load-and-play round.
 */
public class AdInstanceLoadAndPlayManagerData {
    int loadSucceedTimes;
    int loadFailedTimes;
    int playSucceedTimes;

    public void addLoad(boolean succeeded) {
        if (succeeded) {
            loadSucceedTimes++;
        } else {
            loadFailedTimes++;
        }
    }

    public void addPlaySucceed() {
        playSucceedTimes++;
    }

    public int getPlaySucceedTimes() {
        return playSucceedTimes;
    }

    @Override
    public String toString() {
        return "loadSucceed=" + loadSucceedTimes + " loadFailed=" + loadFailedTimes + " playSucceed=" + playSucceedTimes;
    }
}
