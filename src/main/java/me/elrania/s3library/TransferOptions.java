/*
 * Mutable bean of per-transfer options (file name and path, part size, retry count, encryption,
 * pause and enabled flags), set and read only through final accessors. Unset fields keep Java
 * defaults: null, 0 or false.
 */
package me.elrania.s3library;

@SuppressWarnings("all")
public final class TransferOptions {
    private String fileName;
    /**
     * The only field with a non-default start, so a new options object is enabled while paused and
     * encrypted start false.
     */
    private boolean enabled = true;
    private int partSize;
    private int retryCount;
    private boolean encrypted;
    private boolean paused;
    private String filePath;

    public TransferOptions() {
    }

    public final String getFileName() {
        return fileName;
    }

    public final void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public final int getPartSize() {
        return partSize;
    }

    public final void setPartSize(int partSize) {
        this.partSize = partSize;
    }

    public final int getRetryCount() {
        return retryCount;
    }

    public final void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public final boolean isEncrypted() {
        return encrypted;
    }

    public final void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public final boolean isPaused() {
        return paused;
    }

    public final void setPaused(boolean paused) {
        this.paused = paused;
    }

    public final String getFilePath() {
        return filePath;
    }

    public final void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
