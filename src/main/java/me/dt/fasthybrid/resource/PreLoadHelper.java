/*
 * Prefetches web page resources so a WebView can be served local copies. load(String, boolean)
 * fetches an HTML page, collects its image, script and stylesheet links, and downloads each one
 * into the dictionary directory through DownloadTask, recording finished files in
 * ResourceDataHelper. A second path, load(List), stores each URL's response body in a DiskLruCache
 * keyed by a hash of the URL, and getSnapShotFromDiskLruCache is the read side of that cache.
 * Until initDiskCache has run, lookups return null and nothing is stored. One shared instance is
 * exposed through getInstance.
 */
package me.dt.fasthybrid.resource;

import android.content.Context;
import android.text.TextUtils;

import disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.dt.fasthybrid.utils.LogMgr;
import me.dt.fasthybrid.utils.ParseHtmlResourceUtils;
import me.dt.fasthybrid.utils.ResourceTypeUtils;
import me.dt.fasthybrid.utils.Utils;
import me.dt.libok.OkHttpManager;
import me.dt.libok.download.DownloadTask;
import me.dt.libok.download.DownloadTaskListener;
import me.dt.libok.response.responsehandler.StringResponseHandler;
import me.dt.libok.test.log.LLog;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 实现思路
 * 1.拿到所有资源的链接
 * 2.利用DiskLrucache下载所有资源（并为后期提供缓存服务）
 * 3.利用InterceptorWebViewClient 实现资源的拦截
 *
 */
public class PreLoadHelper {

  //index of the value in each disk cache entry
  public static final int DISK_CACHE_INDEX = 0;

  /**
   * Null until initDiskCache succeeds; both the lookup and the store path read it.
   */
  private DiskLruCache mDiskLruCache;

  private static final String TAG = "PreLoadHelper";

  /**
   * The path is built per download, so setDictionary only affects downloads started after it is
   * called.
   */
  private String dictionary = "cache";

  /**
   * INSTANCE is created when this holder class is first initialized, which the JVM does lazily and
   * thread-safely on the first getInstance call.
   */
  public static class PreLoaderHolder {
    private static PreLoadHelper INSTANCE = new PreLoadHelper();

    private PreLoaderHolder() {
    }
  }

  public static PreLoadHelper getInstance() {
    return PreLoaderHolder.INSTANCE;
  }

  public void setDictionary(String dictionary) {
    this.dictionary = dictionary;
  }

  /**
   * parse all resource links from requestUrl
   *
   * @param requestUrl request url
   * @param isForcedUpdated true : update all resource
   */
  public void load(final String requestUrl, final boolean isForcedUpdated) {
    // Links are collected only in onSuccess, appended in the order images, scripts, stylesheets,
    // with no de-duplication here.
    OkHttpManager.getInstance().get(requestUrl).execute(new StringResponseHandler() {
      @Override public void onSuccess(int statusCode, String response) {
        List<String> links = new ArrayList<>();
        links.addAll(ParseHtmlResourceUtils.findAllImgLinks(requestUrl, response));
        links.addAll(ParseHtmlResourceUtils.findAllJSLinks(requestUrl, response));
        links.addAll(ParseHtmlResourceUtils.findAllCssLinks(requestUrl, response));
        LLog.d(TAG, "the resource links= " + Arrays.toString(links.toArray()));
        //下载资源文件
        load(links, isForcedUpdated);
      }
    });
  }

  /**
   * prefetch all resource
   *
   * @param requestUrls all requestUrls
   */
  public void load(List<String> requestUrls) {
    // Disk-cache path: a URL that already has a cache entry is skipped, and there is no forced
    // update.
    for (String url : requestUrls) {
      download(url);
    }
  }

  /**
   * prefetch all resource
   *
   * @param requestUrls all requestUrls
   */
  public void load(List<String> requestUrls, boolean isForcedUpdated) {
    // File path: the forced-update flag is passed through unchanged to every DownloadTask.
    for (String url : requestUrls) {
      download(url, isForcedUpdated);
    }
  }

  /**
   * save file to the local dictionary
   *
   * @param url the resource url
   * @param isForcedUpdate is force to update
   */
  private void download(final String url, boolean isForcedUpdate) {

    if (TextUtils.isEmpty(url)) return;

    final DownloadTask downloadTask = new DownloadTask(url);
    String fileName = ResourceTypeUtils.getFileName(url);
    LLog.d(TAG, String.format("url = %s and fileName = %s", url, fileName));
    // For example, dictionary "cache" and a file name of app.js give the path cache/app.js.
    downloadTask.setFilePath(dictionary + File.separator + fileName);
    downloadTask.doStart(new DownloadTaskListener() {
      @Override public void onStart(String task_id, long total_len, long downloaded_len) {

      }

      @Override public void onProgress(String task_id, long total_len, long downloaded_len) {

      }

      // Only a finished download is registered, under the original URL, with the file's absolute
      // path; failures are only logged, and nothing is recorded for them.
      @Override public void onFinish(String task_id, File file) {
        LLog.d(TAG, "onFinish ,file = " + file.getAbsolutePath());
        ResourceDataHelper.getInstance().addLocalResource(url, file.getAbsolutePath());
      }

      @Override public void onPause(String task_id, long total_len, long downloaded_len) {

      }

      @Override public void onFailure(String task_id, String error_msg) {
        LLog.d(TAG, "onFailure ,error_msg = " + error_msg);
      }
    }, isForcedUpdate);
  }

  //===========DiskLruCache Part================

  /**
   * init mDiskLruCache
   *
   * @param context the application context
   * @param directory the cache directory
   * @param maxSize the max size
   */
  public void initDiskCache(Context context, String directory, int maxSize) {
    try {
      File cacheDir = Utils.getDiskCacheDir(context, directory);
      if (!cacheDir.exists()) {
        cacheDir.mkdirs();
      }
      // App version 1 and one value per entry, so index 0, DISK_CACHE_INDEX, is the only value
      // slot; on IOException the field keeps its previous value.
      mDiskLruCache = DiskLruCache.open(cacheDir, 1, 1, maxSize);
      LogMgr.getInstance().i(TAG, "hybrid, initDiskCache");
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * fetch the cache resource on disk cache
   *
   * @param requestUrl the request url
   * @return the snapshot of DiskLruCache
   */
  public DiskLruCache.Snapshot getSnapShotFromDiskLruCache(String requestUrl) {
    if (TextUtils.isEmpty(requestUrl)) {
      return null;
    }
    if (mDiskLruCache == null) {
      return null;
    }
    // Store and lookup hash the same way, so a hit needs the exact URL string that the download
    // was started with.
    String key = Utils.hashKeyForDisk(requestUrl);
    try {
      return mDiskLruCache.get(key);
    } catch (IOException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * save file to the disk cache
   *
   * @param responseUrl the resource url
   */
  private void download(String responseUrl) {
    if (TextUtils.isEmpty(responseUrl)) {
      return;
    }
    try {
      // Any existing entry counts as done, so a cached URL is never fetched again by this method.
      DiskLruCache.Snapshot snapShot = getSnapShotFromDiskLruCache(responseUrl);
      if (snapShot != null) { //already downlown
        LogMgr.getInstance().i(TAG, "hybrid, download already url=" + responseUrl);
        return;
      }

      final String requestUrl = responseUrl;
      Request request = new Request.Builder().url(responseUrl).build();
      // The call is asynchronous and network failures are silently dropped, so load(List) returns
      // before anything is stored.
      OkHttpManager.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
        @Override public void onFailure(Call call, IOException e) {
        }

        @Override public void onResponse(Call call, Response response) {
          // The key comes from the URL this download was started with, which after redirects can
          // differ from the final request URL.
          String responseUrl = response.request().url().url().toString();
          LogMgr.getInstance().i(TAG, "hybrid, download response url=" + responseUrl);
          String key = Utils.hashKeyForDisk(requestUrl);
          DiskLruCache.Editor editor;
          try {
            // Unsuccessful responses are not cached; the finally block still closes them.
            if (!response.isSuccessful()) {
              return;
            }
            // DiskLruCache returns null while another edit of the same key is open, for example
            // two concurrent downloads of one URL; the second then writes nothing.
            editor = mDiskLruCache.edit(key);
            if (editor != null) {
              OutputStream outputStream = editor.newOutputStream(0);
              boolean isSuccess =
                  Utils.writeInputToOutputStream(response.body().byteStream(), outputStream);
              LogMgr.getInstance().d(TAG, "hybrid, download response save file success=" + isSuccess);
              // Commit publishes the entry, while abort discards the partial write, so readers
              // never get a truncated body.
              if (isSuccess){
                editor.commit();
              } else{
                editor.abort();
              }
            }
            // Flushing writes the journal so the new entry is recorded on disk.
            mDiskLruCache.flush();
          } catch (Exception e) {
            e.printStackTrace();
          } finally {
            // Closing releases the response body and its connection whether or not anything was
            // stored.
            response.close();
          }
        }
      });
    } catch (Exception e) {
      LogMgr.getInstance().e(TAG, "hybrid, download e=" + e.getMessage());
    }
  }
}
