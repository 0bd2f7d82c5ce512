/*
 * Mutable link preview record shared by the download manager, the caches and LinkPreviewDao.
 */
package app.linkpreview;

public class UrlLinkPreviewItem {

    public String urlMd5 = "";
    public String title = "";
    public String description = "";
    public String imgPath = "";
    /**
     * Empty routes the item to a page fetch in UrlDownloadManager, non-empty to an icon download.
     */
    public String imgLinkPath = "";
    public String urlLink = "";
    /**
     * Incremented once per failed icon download.
     */
    public int imgDownloadFailedTime = 0;
    /**
     * Set to 1 on a saved icon and 0 on a failed one.
     */
    public int imgDownLoadStatus = 0; // 0 失败  1 成功
    /**
     * Raw image meta value; faviconURl holds the root favicon URL of the page's host.
     */
    public String ogImageUrl = "";
    public String faviconURl = "";

    @Override
    public String toString() {
        return "UrlLinkPreviewItem{" +
                "urlMd5='" + urlMd5 + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", imgPath='" + imgPath + '\'' +
                ", imgLinkPath='" + imgLinkPath + '\'' +
                ", urlLink='" + urlLink + '\'' +
                ", imgDownloadFailedTime=" + imgDownloadFailedTime +
                ", imgDownLoadStatus=" + imgDownLoadStatus +
                ", ogImageUrl='" + ogImageUrl + '\'' +
                ", faviconURl='" + faviconURl + '\'' +
                '}';
    }
}
