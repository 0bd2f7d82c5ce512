/*
 * Callbacks for a stream opening and closing, by session id, and for download progress.
 */
package me.core.app.im.ptt;

public interface PttStreamListener {

    public void onOpen(int sessionId);
    
    public void onClose(int sessionId);
    
    public void onDownloadSizeChanged(int progress);
    
    public void onDownloadComplete();
}
