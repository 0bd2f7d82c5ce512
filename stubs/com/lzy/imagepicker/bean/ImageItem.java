// Stands in for com.lzy.imagepicker.bean.ImageItem (lzy imagepicker): one picked or shown image or video.
package com.lzy.imagepicker.bean;

import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Objects;

public class ImageItem implements Serializable {
	public String name;
	/** The image file; for a video, its thumbnail. */
	public String path;
	/** The video file, or null for an image. */
	public String videoPath;
	public long size;
	public String mimeType;
	/** When it was taken or sent, in ms. */
	public long timestamp;
	/** The media-store uri; kept across serialization as its string. */
	public transient Uri uri;

	public boolean isVideo() {
		return !TextUtils.isEmpty(videoPath);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ImageItem)) {
			return false;
		}
		ImageItem item = (ImageItem) o;
		return Objects.equals(path, item.path) && Objects.equals(videoPath, item.videoPath) && timestamp == item.timestamp;
	}

	@Override
	public int hashCode() {
		return Objects.hash(path, videoPath, timestamp);
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(uri == null ? null : uri.toString());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		String uriString = (String) in.readObject();
		uri = uriString == null ? null : Uri.parse(uriString);
	}
}
