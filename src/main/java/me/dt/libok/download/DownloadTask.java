package me.dt.libok.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import me.dt.libok.OkHttpManager;
import me.dt.libok.handler.OKGlobalHandler;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a URL into a file, through a temporary file that is renamed once complete. A file
 * already there is kept unless the update is forced.
 */
public class DownloadTask {
    private final String url;
    private String filePath;

    public DownloadTask(String url) {
        this.url = url;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void doStart(final DownloadTaskListener listener, boolean isForcedUpdate) {
        final File file = new File(filePath);
        if (file.exists() && !isForcedUpdate) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onFinish(url, file);
                }
            });
            return;
        }
        Request request = new Request.Builder().url(url).build();
        OkHttpManager.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(listener, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    response.close();
                    fail(listener, "http " + response.code());
                    return;
                }
                final long total = response.body().contentLength();
                File tmp = new File(filePath + ".tmp");
                File parent = tmp.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart(url, total, 0);
                    }
                });
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        final long current = done;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(url, total, current);
                            }
                        });
                    }
                } catch (IOException e) {
                    tmp.delete();
                    fail(listener, e.getMessage());
                    return;
                }
                file.delete();
                if (!tmp.renameTo(file)) {
                    fail(listener, "cannot write " + filePath);
                    return;
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinish(url, file);
                    }
                });
            }
        });
    }

    private void fail(final DownloadTaskListener listener, final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(url, msg);
            }
        });
    }

    private static void post(Runnable runnable) {
        OKGlobalHandler.getInstance().post(runnable);
    }
}
