/*
 * Lets a bridge-enabled WebView answer resource requests from the disk cache filled by
 * PreLoadHelper. A request whose URL has a MIME type is looked up by URL, and a hit is returned
 * from the cached bytes. Favicon requests get an empty response, and other requests go to the
 * parent client. When interception is switched off at construction, every request goes straight to
 * the parent.
 */
package me.dt.fasthybrid.webview;

import android.annotation.TargetApi;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import disklrucache.DiskLruCache;

import com.github.lzyzsd.jsbridge.BridgeWebView;

import java.io.InputStream;

import handlers.BridgeWebViewClient;

import me.dt.fasthybrid.resource.PreLoadHelper;
import me.dt.fasthybrid.utils.LogMgr;
import me.dt.fasthybrid.utils.ResourceTypeUtils;

public class InterceptorWebViewClient extends BridgeWebViewClient {
    public static final String TAG = "InterceptorWebViewClient";
    /**
     * 是否需要开启拦截
     */
    private boolean isInterceptorNeeded;

    /**
     * 需要开启拦截
     */
    public InterceptorWebViewClient(BridgeWebView webView) {
        this(webView, true);
    }

    /**
     * @param isInterceptorNeeded 是否开启
     */
    public InterceptorWebViewClient(BridgeWebView webView, boolean isInterceptorNeeded) {
        super(webView);
        this.isInterceptorNeeded = isInterceptorNeeded;
    }

    private boolean isFaviconIcoRequest(String url) {
        return url.toLowerCase().endsWith("/favicon.ico");
    }

    @TargetApi(21)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // The API 21 overload reduces the request to its URL string so both overloads share one
        // code path.
        return shouldInterceptRequest(view, request.getUrl().toString());
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (!isInterceptorNeeded) {
            LogMgr.getInstance()
                    .d(TAG, "hybrid, shouldInterceptRequest isInterceptorNeeded=false");
            return super.shouldInterceptRequest(view, url);
        }
        String mimeType = ResourceTypeUtils.getMimeType(url);

        //cache fetch
        if (mimeType != null && !"".equals(mimeType)) {
            DiskLruCache.Snapshot snapshot =
                    PreLoadHelper.getInstance().getSnapShotFromDiskLruCache(
                            url);
            if (snapshot != null) {  //cache used
                InputStream inputStream = snapshot.getInputStream(0);
                if (inputStream != null) {
                    LogMgr.getInstance()
                            .d(TAG, "hybrid, shouldInterceptRequest use cache requestUrl=" + url
                                    + " mimeType="
                                    + mimeType);
                    // The charset is "utf-8" for every type, and the WebView reads the body
                    // directly from the snapshot's stream.
                    return new WebResourceResponse(mimeType, "utf-8", inputStream);
                }
            }
        }

        //网站图标请求直接返回空响应
        if (isFaviconIcoRequest(url)) {
            try {
                LogMgr.getInstance().d(TAG, "isFaviconIcoRequest, should not request");
                // A null data stream gives the WebView an empty body, so no network request is
                // made for the icon.
                return new WebResourceResponse("image/png", null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //not in disk cache, load it normally
        LogMgr.getInstance().d(TAG,
                "hybrid, shouldInterceptRequest use no cache requestUrl=" + url + " mimeType="
                        + mimeType);
        return super.shouldInterceptRequest(view, url);
    }
}
