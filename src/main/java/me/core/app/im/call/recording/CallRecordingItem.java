/*
 * Call-recording record that adds local-only state to DTCallRecording: when it was saved, the
 * owner's user id, its list of RecordingModel pieces, playback progress, and flags for playing,
 * processing timeout and whether the expiry local push was already sent.
 */
package me.core.app.im.call.recording;

import java.util.ArrayList;
import java.util.List;

import me.syvovik.app.im.datatype.DTCallRecording;

public class CallRecordingItem extends DTCallRecording {
    private long saveTime;
    /**
     * Never handed out as null: getModelList and setModelList recreate it if it is null.
     */
    private List<RecordingModel> modelList = new ArrayList();
    private int progress = 0;
    private boolean isPlaying = false;
    private boolean processingTimeOut = false;
    private boolean isSendedLocalPush = false;
    private long userId;

    /**
     * Returns the live internal list, not a copy, so edits made by the caller change this item.
     */
    public List<RecordingModel> getModelList() {
        if (this.modelList == null) {
            this.modelList = new ArrayList();
        }
        return this.modelList;
    }

    public int getProgress() {
        return this.progress;
    }

    public long getSaveTime() {
        return this.saveTime;
    }

    public long getUserId() {
        return this.userId;
    }

    public boolean isPlaying() {
        return this.isPlaying;
    }

    public boolean isProcessingTimeOut() {
        return this.processingTimeOut;
    }

    public boolean isSendedLocalPush() {
        return this.isSendedLocalPush;
    }

    /**
     * Copies the given elements into the existing list instead of keeping the caller's list. A
     * null or empty argument simply clears it.
     */
    public void setModelList(List<RecordingModel> modelList) {
        if (this.modelList == null) {
            this.modelList = new ArrayList();
        }
        this.modelList.clear();
        if (modelList != null && modelList.size() > 0) {
            this.modelList.addAll(modelList);
        }
    }

    public void setPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    public void setProcessingTimeOut(boolean processingTimeOut) {
        this.processingTimeOut = processingTimeOut;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setSaveTime(long saveTime) {
        this.saveTime = saveTime;
    }

    public void setSendedLocalPush(boolean isSendedLocalPush) {
        this.isSendedLocalPush = isSendedLocalPush;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
