package app.media.callback;

/**
 * Interface for controlling the media.
 */
public interface MediaControl {
    /**
     * start of playback.
     */
    public void start();

    /**
     * Pause playback.
     */
    public void pause();

    /**
     * Stop playing and clear the status quo.
     */
    public void stop();

    /**
     * Set the playback time.
     *
     * @param pos A playback time.
     */
    public void seekTo(long pos);

    /**
     * Set the playback time.
     *
     * @param pos A playback time.
     */
    public void skipTo(long pos);

    /**
     * Sets the playback speed factor; the interface does not fix which values are accepted.
     */
    public void setRate(float rate);
}
