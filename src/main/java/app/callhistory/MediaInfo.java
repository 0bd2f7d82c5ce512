/*
 * Carries the details of one media file (session id, title, path, MIME type and file name), set
 * together by the constructor and read through public fields or getters.
 */
package app.callhistory;

public class MediaInfo implements Cloneable {
    public String sessionId;
    public String title;
    public String filePath;
    public String mimeType;
    public String fileName;

    public MediaInfo(String sessionId, String title, String filePath, String mimeType, String fileName) {
        this.sessionId = sessionId;
        this.title = title;
        this.filePath = filePath;
        this.mimeType = mimeType;
        this.fileName = fileName;
    }

    public String getTitle() {
        return title;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Uses Object.clone, so the copy is shallow and shares the same String references, which
     * strings being immutable makes harmless.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getSessionId() {
        return sessionId;
    }

}
