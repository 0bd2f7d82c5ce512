// Stands in for com.zhy.http.okhttp.callback.FileCallBack (okhttputils): saves the body as destFileDir/destFileName.
package com.zhy.http.okhttp.callback;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class FileCallBack extends Callback<File> {
	private final String destFileDir;
	private final String destFileName;

	public FileCallBack(String destFileDir, String destFileName) {
		this.destFileDir = destFileDir;
		this.destFileName = destFileName;
	}

	@Override
	public File parseNetworkResponse(Response response, final int id) throws IOException {
		ResponseBody body = response.body();
		final long total = body.contentLength();
		File dir = new File(destFileDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, destFileName);
		Handler main = new Handler(Looper.getMainLooper());
		try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[2048];
			long sum = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				sum += len;
				final float progress = total > 0 ? sum * 1.0f / total : 0;
				main.post(() -> inProgress(progress, total, id));
			}
		}
		return file;
	}
}
