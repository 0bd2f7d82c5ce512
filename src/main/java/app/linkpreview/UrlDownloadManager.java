/*
 * Fetches web pages and their icons for link previews on a pool of five threads. addItem registers
 * an item in one of two dedupe maps, by URL hash for page fetches or by icon URL for icon
 * downloads, queues it and submits one DownloadTask2. fetchLinkInfo parses the page with Jsoup and
 * regexes, saves and announces the text preview, then resolves an image URL and downloads it on
 * the same thread. Results go to UrlLinkPreviewCacheManager.save and out as UrlLinkPreviewEvent on
 * the default EventBus.
 */
package app.linkpreview;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import me.core.app.im.event.UrlLinkPreviewEvent;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForImage;
import me.core.app.im.util.ToolsForLinkPreview;
import me.syvovik.app.im.log.TZLog;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class UrlDownloadManager {

    /**
     * FIFO of items waiting for a worker; addItem offers one item per submitted DownloadTask2, and
     * each task polls at most one.
     */
    public ConcurrentLinkedQueue<UrlLinkPreviewItem> pendingItems = new ConcurrentLinkedQueue<>();
    // url link md5 加密 -> item
    public ConcurrentMap<String, UrlLinkPreviewItem> itemsByUrlMd5 = new ConcurrentHashMap<>();
    // icon url link -> item
    public ConcurrentMap<String, UrlLinkPreviewItem> itemsByIconUrl = new ConcurrentHashMap<>();

    /**
     * Replaced with a new pool by startDownload once clearAll has shut it down.
     */
    public ExecutorService executor = Executors.newFixedThreadPool(5);


    public static UrlDownloadManager getInstance() {
        return InstanceHolder.instance;
    }


    public static abstract class InstanceHolder {
        public static final UrlDownloadManager instance = new UrlDownloadManager();
    }


    //add url item into download queue
    //URL add in cached memory
    public void addItem(UrlLinkPreviewItem item) {
        // 只处理网页链接
        if (ToolsForLinkPreview.isWebUrl(item.urlLink)) {
            // An empty imgLinkPath marks a page fetch and a non-empty one an icon download;
            // DownloadTask2 uses the same test to pick the work.
            if (item.imgLinkPath.isEmpty()) {
                // item没有图片地址，添加一个来自url link的item

                // itemByUrlMd5里面已存在该item
                if (itemsByUrlMd5.containsKey(item.urlMd5)) {
                    // A known hash is neither queued nor replaced, so the first registered item
                    // stays the one worked on.
                    return;
                }
                itemsByUrlMd5.put(item.urlMd5, item);

            } else {
                // item有图片地址，添加一个来自imgLinkPath的item

                if (itemsByIconUrl.containsKey(item.imgLinkPath)) {
                    // Same dedupe for icon downloads, keyed by the icon URL.
                    return;
                }
                itemsByIconUrl.put(item.imgLinkPath, item);

            }
            // Only web URLs that passed the dedupe check reach the queue.
            pendingItems.offer(item);   // 加入下载队列
            startDownload();
        }
    }


    /**
     * Tasks already submitted still run but find the queue empty unless new items arrive; a later
     * addItem gets a fresh pool through startDownload.
     */
    public void clearAll() {
        pendingItems.clear();
        itemsByUrlMd5.clear();
        itemsByIconUrl.clear();
        if (executor != null) {
            executor.shutdown();
        }
    }

    // In memory cached items
    // urlMd5 是否在下载队队列里
    public boolean isPending(final String urlmd5) {
        // True from addItem until the offline branch of DownloadTask2 removes the hash; a
        // completed or failed fetch leaves the key in place, so addItem ignores that URL again.
        if (itemsByUrlMd5.containsKey(urlmd5)) {
            return true;
        }

        return false;
    }


    public UrlLinkPreviewItem nextItem() {
        return pendingItems.poll();
    }


    public void startDownload() {
        TZLog.i("UrlDownloadManager", "start downloadUrl");
        // A shut-down pool would throw RejectedExecutionException on the submit below.
        if (executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(5);
        }
        executor.submit(new DownloadTask2());
    }


    /**
     * Submitted once per added item; up to five run at a time, each on whichever item it polls, so
     * an item is not bound to the task submitted for it.
     */
    public class DownloadTask2 implements Runnable{

        /**
         * Handles at most one item per run. With no network it polls the item and frees its key,
         * so the same item can be added again later.
         */
        @Override
        public void run() {
            //one time only download one url
            if (DTApplication.getInstance().getNetworkMonitor().isReachable()) {
                UrlLinkPreviewItem item = nextItem();//从队列里获得item
                if (item != null) {
                    // Page items get the full fetch, which may also download the icon inline; icon
                    // items only download the icon.
                    if (item.imgLinkPath.isEmpty()) {
                        UrlDownloadManager.runFetchLink(UrlDownloadManager.this, item);
                    } else {
                        UrlDownloadManager.runDownloadIcon(UrlDownloadManager.this, item);
                    }
                }
            } else {
                UrlLinkPreviewItem item = nextItem();
                if (item != null) {
                    if (item.imgLinkPath.isEmpty()) {
                        // Freeing the dedupe key lets the same URL or icon be added again later;
                        // the item itself is dropped.
                        itemsByUrlMd5.remove(item.urlMd5);
                    } else {
                        itemsByIconUrl.remove(item.imgLinkPath);
                    }
                }
            }
        }

    }


    /**
     * Attempts to download url from in thread pool (5 threads)
     *
     */
    public final void fetchLinkInfo(UrlLinkPreviewItem item) {
        TZLog.d("UrlDownloadManager", "soure link:" + item.urlLink);

        // The result of makeUrl on the trimmed link is the URL used for the request, the host and
        // relative icon paths.
        String urlBody = ToolsForLinkPreview.makeUrl(item.urlLink.trim());
        TZLog.d("UrlDownloadManager", "after make url link:" + urlBody);

        String scheme = "";
        String host = "";
        String basePath = "";

        try {
            // On a malformed URL or a scheme other than http or https, scheme and basePath stay
            // empty.
            host = new URL(urlBody).getHost();
            if (urlBody.startsWith("http://")) {
                scheme = "http";
                basePath = scheme + "://" + host + "/favicon.ico";
            } else if (urlBody.startsWith("https://")) {
                scheme = "https";
                basePath = scheme + "://" + host + "/favicon.ico";
            }
        } catch (MalformedURLException murle) {
            murle.printStackTrace();
        }

        try {
            TZLog.i("UrlDownloadManager", "start downloading url:" + urlBody);

            // Sends the JVM's http.agent system property as the User-Agent.
            String userAgent = System.getProperty("http.agent");
            TZLog.i("UrlDownloadManager", "userAgent:" + userAgent);
            // Blocking GET on this worker thread; any failure lands in the catch at the end,
            // leaving the item unsaved.
            Document doc = Jsoup.connect(urlBody).userAgent(userAgent).get();


            String html = doc.toString();

            // Collapsing whitespace lets the tag regexes, whose dot does not match newlines, see
            // tags split over several lines.
            html = cleanText(html);


            // Every key of both maps is preset to an empty string, so the get calls below never
            // return null.
            final HashMap<String, String> meta = parseMetaTags(html, urlBody);//这个链接是原始的提取出来的链接
            final HashMap<String, String> icons = parseIconLinks(html);
            String title = meta.get("title");
            String description = meta.get("description");

            item.title = title;
            item.description = description;
            // With no meta or site title, the text of the first title element is used, e.g. <title
            // id=t>News Today</title> gives News Today.
            if (title.equals("")) {
                String tmpT = RegexUtils.matchFirst(html, "<title(.*?)>(.*?)</title>", 2);
                if (!tmpT.equals("")) {
                    item.title = cleanHtml(tmpT);
                }
                title = item.title;
            }

            // 下载url link 成功了 设置update ui event上抛显示网页描述
            UrlLinkPreviewCacheManager.getInstance().save(item);
            // The text preview is saved and announced before any image work, so the UI can show
            // title and description first; a successful icon download posts a second event.
            UrlLinkPreviewEvent messageEvent = new UrlLinkPreviewEvent();
            messageEvent.setItem(item);
            EventBus.getDefault().post(messageEvent);
            TZLog.d("UrlDownloadManager", "download done title:" + title + " description:" + description + " \nurl:" + urlBody);


            String imgLinkPath = meta.get("image");
            // Keeps the raw image meta value, empty when the page had none, even after imgLinkPath
            // takes a fallback.
            item.ogImageUrl = imgLinkPath;
            // Fallback order: image meta, then shortcut icon, apple-touch icon, plain icon link,
            // and finally the root favicon.
            if (imgLinkPath.equals("")) {
                if (!icons.get("shortcut_icon").isEmpty()) {
                    imgLinkPath = icons.get("shortcut_icon");
                } else if (!icons.get("apple_touch_icon").isEmpty()) {
                    imgLinkPath = icons.get("apple_touch_icon");
                } else if (!icons.get("icon").isEmpty()) {
                    imgLinkPath = icons.get("icon");
                } else{
                    imgLinkPath = basePath;
                }
            }

            item.faviconURl = basePath;
            if (imgLinkPath.isEmpty()) {
                TZLog.i("UrlDownloadManager", "imgLinkPath is empty");
            } else {
                // A bare favicon.ico, in any case, maps to the root favicon instead of being
                // resolved against the page path.
                if(imgLinkPath.toLowerCase().equals("favicon.ico")){
                    imgLinkPath = basePath;
                }
                TZLog.i("UrlDownloadManager", "remote icon path imgLinkPath:" + imgLinkPath);
                // 相对地址补全为绝对地址
                if (imgLinkPath.startsWith("//")) {
                    imgLinkPath = scheme + ":" + imgLinkPath;
                } else if (imgLinkPath.startsWith("/")) {
                    imgLinkPath = scheme + "://" + host + imgLinkPath;
                } else if (!imgLinkPath.contains(":")) {
                    // A value without a colon is resolved against the page URL, e.g. a.png on a
                    // page at /news/x becomes /news/a.png on the same host.
                    imgLinkPath = new URL(new URL(urlBody), imgLinkPath).toString();
                }
                item.imgLinkPath = imgLinkPath;
                // Registered before the download so a later addItem for this icon is ignored; a
                // failed download removes the key again.
                itemsByIconUrl.put(imgLinkPath, item);
                // Runs on this worker thread instead of queuing a second task.
                downloadIcon(item);
            }

        } catch (Exception e) {
            // Any failure, including the URL resolution above, is only logged; fields already set
            // on the item stay as they are.
            e.printStackTrace();
            TZLog.e("UrlDownloadManager", "download url error:" + urlBody);
        }
    }


    /**
     * Parses the fragment as HTML and returns its visible text, which also decodes entities such
     * as &amp;.
     */
    public final String cleanHtml(String html) {
        Document doc = Jsoup.parse(html);
        String eText = doc.text();
        return eText;
    }

    public static void runFetchLink(UrlDownloadManager manager, final UrlLinkPreviewItem item){
        manager.fetchLinkInfo(item);
    }

    public static void runDownloadIcon(UrlDownloadManager manager, final UrlLinkPreviewItem item){
        manager.downloadIcon(item);
    }

    /**
     * Reads the icon at imgLinkPath into a local file named after the page hash and records
     * success or failure on the item.
     */
    public final void downloadIcon(UrlLinkPreviewItem item) {
        String extension = "";

        // Taken from the end of the icon URL, ignoring case; any other ending, such as a query
        // string after the name, gives a file with no extension.
        if (item.imgLinkPath.toLowerCase().endsWith(".png")) {
            extension = ".png";
        } else if (item.imgLinkPath.toLowerCase().endsWith(".bmp")) {
            extension = ".bmp";
        } else if (item.imgLinkPath.toLowerCase().endsWith(".gif")) {
            extension = ".gif";
        } else if (item.imgLinkPath.toLowerCase().endsWith(".jpg")) {
            extension = ".jpg";
        } else if (item.imgLinkPath.toLowerCase().endsWith(".ico")) {
            extension = ".ico";
        }

        TZLog.i("UrlDownloadManager", "downloading icon remote Path:" + item.imgLinkPath);
        // A null stream counts as a failed download.
        InputStream input = ToolsForImage.UrlAsByte(item.imgLinkPath);
        if (input != null) {

            // Named after the page's URL hash, so a later icon with the same extension replaces
            // this file.
            String downloadImageFilePath = ToolsForAll.getDownloadPathForUrlLinkPreview() + item.urlMd5 + "_img" + extension;
            boolean result = UrlDownloadManager.saveStreamToFile(downloadImageFilePath, input);
            if (result) {
                // 设置url Link本地图片地址
                item.imgPath = downloadImageFilePath;
                if (item.imgPath != null && !item.imgPath.isEmpty()) {
                    // 下载成功的url link iconlink 发event上抛让UI显示
                    TZLog.i("UrlDownloadManager", "download icon success local Path:" + item.imgLinkPath);
                    // Persisted before the event is posted, so the stored item already holds
                    // status 1 and the local path.
                    saveDownloadIconSucessStatus(item);
                    UrlLinkPreviewEvent messageEvent = new UrlLinkPreviewEvent();
                    messageEvent.setItem(item);
                    EventBus.getDefault().post(messageEvent);
                }
            } else {
                // 设置下载失败时间加一次
                saveDownloadIconFailedStatus(item);
            }

        } else {
            // 设置下载失败时间加一次
            saveDownloadIconFailedStatus(item);
        }
    }

    /**
     * Marks the icon not downloaded, counts the failure, clears the local path and frees the icon
     * key so the icon can be queued again, then saves.
     */
    public final void saveDownloadIconFailedStatus(UrlLinkPreviewItem item){
        TZLog.i("UrlDownloadManager", "saveDownloadIconFailedStatus done icon path failed");
        item.imgDownLoadStatus = 0;
        item.imgDownloadFailedTime += 1;
        item.imgPath = "";
        itemsByIconUrl.remove(item.imgLinkPath);
        UrlLinkPreviewCacheManager.getInstance().save(item);
    }

    public final void saveDownloadIconSucessStatus(UrlLinkPreviewItem item){
        TZLog.i("UrlDownloadManager", "saveDownloadIconSucessStatus done icon path success");
        item.imgDownLoadStatus = 1;
        UrlLinkPreviewCacheManager.getInstance().save(item);
    }


    /**
     * Keeps the href of the last link tag of each icon kind; only double-quoted rel and href
     * values are recognised, and a rel starting with apple-touch-icon also matches longer names
     * such as apple-touch-icon-precomposed.
     */
    public final HashMap<String, String> parseIconLinks(String htmlText) {
        String pattern = "<link(.*?)>";
        final List<String> icons = RegexUtils.matchAll(htmlText, pattern, 1);
        final HashMap<String, String> linkMap = new HashMap<>();

        linkMap.put("shortcut_icon", "");
        linkMap.put("apple_touch_icon", "");
        linkMap.put("icon", "");

        for (String icon : icons) {
            if (icon.toLowerCase().contains("rel=\"shortcut icon\"")) {
                linkMap.put("shortcut_icon", parseHref(icon));
            } else if (icon.toLowerCase().contains("rel=\"apple-touch-icon")) {
                linkMap.put("apple_touch_icon", parseHref(icon));
            } else if (icon.toLowerCase().contains("rel=\"icon\"")) {
                linkMap.put("icon", parseHref(icon));
            }
        }

        return linkMap;
    }

    /**
     * Starts from empty url, title, description and image, fills them from the site's own markup
     * when the URL contains the checked site string, then lets meta tags override.
     */
    public final HashMap<String, String> parseMetaTags(String htmlText, String url) {
        String pattern = "<meta(.*?)>";
        final List<String> metas = RegexUtils.matchAll(htmlText, pattern, 1);
        final HashMap<String, String> metaMap = new HashMap<>();

        metaMap.put("url", "");
        metaMap.put("title", "");
        metaMap.put("description", "");
        metaMap.put("image", "");

        // 解析twitter
        boolean parseTwitterSite = url.contains("twitter.com");

        if (parseTwitterSite) {
            // 解析 twitter 的 profile
            String twitter_title = RegexUtils.matchFirst(htmlText, "<td class=\"user-info\">(.*?)<div class=\"fullname\">(.*?)<strong>(.*?)</strong>", 3);
            // 解析twitter正文 不带图片
            String twitter_content = RegexUtils.matchFirst(htmlText, "<td class=\"tweet-content\"(.*?)<div class=\"tweet-text\"(.*?)<div class=\"dir-ltr\" dir=\"ltr\">(.*?)<a href", 3);

            String twitter_image = RegexUtils.matchFirst(htmlText, "<div class=\"card-photo\">(.*?)<div class=\"media\">(.*?)<img src=\"(.*?)\">", 3);
            TZLog.d("UrlDownloadManager", "twitter parse info title="+twitter_title+" content="+twitter_content+" image="+twitter_image);

            // An empty match from the regexes above leaves the field empty.
            metaMap.put("title", cleanHtml(twitter_title));
            metaMap.put("description", cleanHtml(twitter_content));
            metaMap.put("image", cleanHtml(twitter_image));

        }

        // Property and name attributes match ignoring case with either quote style, but content is
        // read only when double-quoted; the last tag of each kind wins, e.g. og:title A followed
        // by name=title B gives B.
        for (String meta : metas) {
            if (meta.toLowerCase().contains("property=\"og:url\"") || meta.toLowerCase().contains("property='og:url'") ||
                    meta.toLowerCase().contains("name=\"url\"") || meta.toLowerCase().contains("name='url'")) {
                metaMap.put("url", parseContent(meta));
            } else if (meta.toLowerCase().contains("property=\"og:title\"") || meta.toLowerCase().contains("property='og:title'") ||
                    meta.toLowerCase().contains("name=\"title\"") || meta.toLowerCase().contains("name='title'") ) {
                metaMap.put("title", parseContent(meta));
            } else if (meta.toLowerCase().contains("property=\"og:description\"") || meta.toLowerCase().contains("property='og:description'") ||
                    meta.toLowerCase().contains("name=\"description\"") || meta.toLowerCase().contains("name='description'")) {
                metaMap.put("description", parseContent(meta));
            } else if (meta.toLowerCase().contains("property=\"og:image\"") || meta.toLowerCase().contains("property='og:image'") ||
                    meta.toLowerCase().contains("name=\"image\"") || meta.toLowerCase().contains("name='image'")) {
                metaMap.put("image", parseContent(meta));
            }
        }

        return metaMap;
    }

    /**
     * Text of the first double-quoted href, or an empty string; parseContent does the same for
     * content.
     */
    public final String parseHref(String text) {
        return cleanHtml(RegexUtils.matchFirst(text, "href=\"(.*?)\"", 1));
    }

    public final String parseContent(String text) {
        return cleanHtml(RegexUtils.matchFirst(text, "content=\"(.*?)\"", 1));
    }

    /**
     * Any existing file is replaced. Returns true only when the data was read and written; a null
     * result from ReadStream counts as a failure.
     */
    public static boolean saveStreamToFile(final String filename, InputStream input) {
        try {
            File downloadFile = new File(filename);
            if (downloadFile.exists()) {
                downloadFile.delete();
            }
            downloadFile.createNewFile();
            FileOutputStream output = new FileOutputStream(downloadFile);
            try {
                byte[] data = ToolsForImage.ReadStream(input);
                if(data == null) {
                    // The finally block still closes the output, leaving an empty file on disk.
                    return false;
                }
                output.write(data);  // write the byte array to file
                output.flush();
            } finally {
                output.close();
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException ioe) {
            TZLog.d("UrlDownloadManager", "IOException...ok");
            ioe.printStackTrace();
        }catch (Exception generalE) {
            generalE.printStackTrace();
        }
        return false;
    }


    /**
     * Turns each whitespace run into one space and trims the ends, e.g. two spaces, a, a newline,
     * a tab and b give "a b".
     */
    public static String cleanText(String string) {
        return string.replaceAll("\\s+", " ").replace("\n", " ").replace("\r", " ").trim();
    }

}
