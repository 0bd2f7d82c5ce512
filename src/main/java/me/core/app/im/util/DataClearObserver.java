/*
 * Watches a path through Android FileObserver and keeps that path so onEvent can compare it with
 * the path each event reports.
 */
package me.core.app.im.util;

import android.os.FileObserver;

public class DataClearObserver extends FileObserver {
    private String path;

    public DataClearObserver(String path) {
        super(path);
        this.path = path;
    }

    @Override
    public void onEvent(int event, String path) {
        if (!this.path.equals(path)){
        	
        }
    }
}
