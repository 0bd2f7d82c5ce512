package app.linkpreview;

/**
 * One chat message waiting for a link preview.
 */
public class PendingPreviewItem {

    public String  senderId;
    public  String msgId;
    public String  urlMd5;
    public String  content;
}
