/*
 * Holds one offer's progress data: a name string, an int and a long maximum, current progress, a
 * score and a creation time. updateMaxProgress only raises the long maximum, and updateTimestamp
 * moves the timestamp forward only while that maximum is still zero, so recording progress freezes
 * the time.
 */
package me.core.app.im.superofferwall;

public class OfferProgressRecord {
    public String rank;
    public int maxProgress;
    public long maxProgress2;
    public long currentProgress;
    public float score;
    public long timestamp;

    public OfferProgressRecord(String rank, int maxProgress, float score) {
        this.rank = rank;
        this.maxProgress = maxProgress;
        this.score = score;
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * Returns the int maxProgress set by the constructor; the name string is in rank and comes
     * from getName.
     */
    public int getRank() {
        return maxProgress;
    }

    public long getMaxProgress() {
        return maxProgress2;
    }

    public String getName() {
        return rank;
    }

    public float getScore() {
        return score;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void updateMaxProgress(long maxProgress) {
        if (maxProgress > this.maxProgress2) {
            this.maxProgress2 = maxProgress;
        }
    }

    public void setCurrentProgress(long currentProgress) {
        this.currentProgress = currentProgress;
    }

    public void updateTimestamp(long timestamp) {
        if (maxProgress2 == 0 && timestamp > this.timestamp) {
            this.timestamp = timestamp;
        }
    }
}
