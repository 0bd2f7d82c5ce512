/*
 * Mutable holder of S3 transfer parameters. Fields are public and also have setters, but getters
 * exist only for region and maxRetries, so other values are read straight from the fields. Unset
 * fields keep Java defaults: null, 0 or false.
 */
package me.elrania.s3library;

import com.amazonaws.regions.Regions;

public final class TransferParams {
    public Regions region;
    public String bucket;
    /**
     * A long, so sizes beyond the int range fit.
     */
    public long fileSize;
    public int maxRetries;
    public boolean accelerate;
    public String key;
    public int threadCount;
    public boolean resumable;

    public final Regions getRegion() {
        return region;
    }

    public final void setRegion(Regions regions) {
        this.region = regions;
    }

    public final int getMaxRetries() {
        return maxRetries;
    }

    public final void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public final void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public final void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    public final void setResumable(boolean resumable) {
        this.resumable = resumable;
    }

    public final void setAccelerate(boolean accelerate) {
        this.accelerate = accelerate;
    }
    public final void setKey(String key) {
        this.key = key;
    }

    public final void setFileSize(long value) {
        this.fileSize = value;
    }
}
