/*
 * Serializable value object for one recording piece: a key, a key URL, an MP3 URL, a local file
 * path, a duration and a position. It has only plain getters and setters.
 */
package me.core.app.im.call.recording;

import java.io.Serializable;

public class RecordingModel implements Serializable {
    private String key;
    private int duration;
    private String filePath;
    private String keyUrl;
    private String mp3Url;
    /**
     * Stored exactly as given; no range is enforced on position or duration.
     */
    private int position;

    public int getDuration() {
        return this.duration;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public String getKey() {
        return this.key;
    }

    public String getKeyUrl() {
        return this.keyUrl;
    }

    public String getMp3Url() {
        return this.mp3Url;
    }

    public int getPosition() {
        return this.position;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setKeyUrl(String keyUrl) {
        this.keyUrl = keyUrl;
    }

    public void setMp3Url(String mp3Url) {
        this.mp3Url = mp3Url;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
