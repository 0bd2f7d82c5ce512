/*
 * Serves WebView resource requests from local files when a request URL has been registered, and
 * can also stream a resource over HTTP through OkHttpManager. A process-wide singleton holds a map
 * from request string to local file path. addLocalResource fills the map, and
 * getWebResourceResponse or getLocalWebResourceResponse look a URL up, choose a MIME type from its
 * extension and wrap an opened FileInputStream in a WebResourceResponse. Lookups compare the exact
 * request string, so registration and lookup must use the same form of URL.
 */
package me.dt.fasthybrid.resource;

import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import me.dt.fasthybrid.utils.ResourceTypeUtils;
import me.dt.libok.OkHttpManager;
import me.dt.libok.test.log.LLog;

public class ResourceDataHelper {
    public static final String TAG = "FastHybrid";

    /**
     * Keys are matched by exact string equality; a second addLocalResource with the same key
     * replaces the earlier path.
     */
    public Map<String, String> mMapResource = new HashMap<String, String>(0);

    /**
     * The holder class delays creating the instance until getInstance first touches it, relying on
     * JVM class initialization.
     */
    public static class DataHelperHolder {
        public static ResourceDataHelper INSTANCE = new ResourceDataHelper();
    }

    public static ResourceDataHelper getInstance() {
        return DataHelperHolder.INSTANCE;
    }

    /**
     * Runs the GET synchronously on the calling thread, and an IOException yields null instead of
     * a stream. The body stream comes back open, so whoever consumes it must close it.
     */
    private InputStream getRemoteInputStream(String url) {
        OkHttpManager okHttpManager = OkHttpManager.getInstance();
        try {
            InputStream inputStream = okHttpManager.get(url).execute().body().byteStream();
            return inputStream;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Submits the fetch to a new pool and blocks in get() until it finishes; an execution failure
     * or interruption returns null.
     */
    private InputStream getRemoteInputStreamRunNewThread(String url) {
        ExecutorService executorService = Executors.newFixedThreadPool(5);
        FutureTask<InputStream> futureTask = new FutureTask<InputStream>(new GetRemoteInputStreamTask(url));
        executorService.submit(futureTask);
        try {
            return futureTask.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null for an unregistered URL, for a key mapped to a null or empty path, and when the
     * file cannot be opened.
     */
    private InputStream readInputStream(String requestUrl) {
        String localResourcePath = mMapResource.get(requestUrl);
        if (TextUtils.isEmpty(localResourcePath)) {
            return null;
        }
        LLog.d(TAG, "localResourcePath = " + localResourcePath);
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(localResourcePath);
            return inputStream;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void addLocalResource(String requestPath, String localResourcePath) {
        mMapResource.put(requestPath, localResourcePath);
    }

    /**
     * Delegates through the singleton rather than this instance and returns only local responses;
     * null means no local file could be served.
     */
    public WebResourceResponse getWebResourceResponse(String requestUrl) {
        WebResourceResponse webResourceResponse = ResourceDataHelper.getInstance().getLocalWebResourceResponse(requestUrl);
        if (webResourceResponse != null) {
            LLog.d(TAG, String.format("return local response"));
            return webResourceResponse;
        }
        return null;
    }

    /**
     * hasLocalResource checks only the key, so readInputStream can still return null, and then
     * this method returns null too. The charset is fixed to utf-8, and the MIME type is null for
     * extensions missing from ResourceTypeUtils.
     */
    public WebResourceResponse getLocalWebResourceResponse(String requestUrl) {
        if (hasLocalResource(requestUrl)) {
            LLog.d(TAG, String.format("has local resource,requestUrl = %s", requestUrl));
            String mimeType = ResourceTypeUtils.getMimeType(requestUrl);
            LLog.d(TAG, "mimeType = " + mimeType);
            InputStream inputStream = readInputStream(requestUrl);
            if (inputStream != null) {
                return new WebResourceResponse(mimeType, "utf-8", inputStream);
            }
        } else {
            LLog.d(TAG, String.format("has no local resource,requestUrl = %s", requestUrl));
        }
        return null;
    }

    /**
     * Unlike the local path, this returns a response object even when the fetch fails and the
     * stream is null.
     */
    public WebResourceResponse getRemoteWebResourceResponse(String requestUrl) {
        String mimeType = ResourceTypeUtils.getMimeType(requestUrl);
        LLog.d(TAG, "mimeType = " + mimeType);
        WebResourceResponse webResourceResponse = new WebResourceResponse(mimeType, "utf-8",
                getRemoteInputStream(requestUrl));
        return webResourceResponse;
    }

    public boolean hasLocalResource(String requestPath) {
        return mMapResource.containsKey(requestPath);
    }

    public static class GetRemoteInputStreamTask implements Callable<InputStream> {
        public String url;

        public GetRemoteInputStreamTask(String url) {
            this.url = url;
        }

        @Override
        public InputStream call() throws Exception {
            try {
                LLog.d(TAG, "GetRemoteInputStreamTask call ");
                OkHttpManager okHttpManager = OkHttpManager.getInstance();
                InputStream inputStream = okHttpManager.get(this.url).execute().body().byteStream();
                return inputStream;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
