package me.syvovik.app.im.datatype.message;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message carrying a file (image, video, contact, location snapshot): a small clip (thumbnail)
 * and a big clip (the content), each with object id, name, local path and size.
 */
public class DtSharingContentMessage extends DTMessage {
	private long smallClipId;
	private String smallClipName;
	private String smallClipPath;
	private int smallClipSize;
	private long bigClipId;
	private String bigClipName;
	private String bigClipPath;
	private int bigClipSize;
	private String s3ThumbnailUrl;
	private String s3ContentUrl;
	private String gifId;
	private boolean gif;
	private String videoPath;
	private transient Uri videoUri;
	private int progressImg;

	public long getSmallClipId() { return smallClipId; }
	public void setSmallClipId(long smallClipId) { this.smallClipId = smallClipId; }
	public String getSmallClipName() { return smallClipName; }
	public void setSmallClipName(String smallClipName) { this.smallClipName = smallClipName; }
	public String getSmallClipPath() { return smallClipPath; }
	public void setSmallClipPath(String smallClipPath) { this.smallClipPath = smallClipPath; }
	public int getSmallClipSize() { return smallClipSize; }
	public void setSmallClipSize(int smallClipSize) { this.smallClipSize = smallClipSize; }
	public long getBigClipId() { return bigClipId; }
	public void setBigClipId(long bigClipId) { this.bigClipId = bigClipId; }
	public String getBigClipName() { return bigClipName; }
	public void setBigClipName(String bigClipName) { this.bigClipName = bigClipName; }
	public String getBigClipPath() { return bigClipPath; }
	public void setBigClipPath(String bigClipPath) { this.bigClipPath = bigClipPath; }
	public int getBigClipSize() { return bigClipSize; }
	public void setBigClipSize(int bigClipSize) { this.bigClipSize = bigClipSize; }
	public String getS3ThumbnailUrl() { return s3ThumbnailUrl; }
	public void setS3ThumbnailUrl(String s3ThumbnailUrl) { this.s3ThumbnailUrl = s3ThumbnailUrl; }
	public String getS3ContentUrl() { return s3ContentUrl; }
	public void setS3ContentUrl(String s3ContentUrl) { this.s3ContentUrl = s3ContentUrl; }
	public String getGifId() { return gifId; }
	public void setGifId(String gifId) { this.gifId = gifId; }
	public boolean isGif() { return gif; }
	public void setGif(boolean gif) { this.gif = gif; }
	public String getVideoPath() { return videoPath; }
	public void setVideoPath(String videoPath) { this.videoPath = videoPath; }
	public Uri getVideoUri() { return videoUri; }
	public void setVideoUri(Uri videoUri) { this.videoUri = videoUri; }
	/**
	 * Download progress in percent shown on the bubble.
	 */
	public int getProgressImg() { return progressImg; }
	public void setProgressImg(int progressImg) { this.progressImg = progressImg; }

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		json.put("smallClipId", smallClipId);
		json.put("smallClipName", smallClipName);
		json.put("smallClipPath", smallClipPath);
		json.put("smallClipSize", smallClipSize);
		json.put("bigClipId", bigClipId);
		json.put("bigClipName", bigClipName);
		json.put("bigClipPath", bigClipPath);
		json.put("bigClipSize", bigClipSize);
		json.put("s3ThumbnailUrl", s3ThumbnailUrl);
		json.put("s3ContentUrl", s3ContentUrl);
		json.put("gifId", gifId);
		json.put("gif", gif);
		json.put("videoPath", videoPath);
		return json;
	}

	@Override
	public void fromJson(JSONObject json) {
		super.fromJson(json);
		smallClipId = json.optLong("smallClipId");
		smallClipName = json.optString("smallClipName");
		smallClipPath = json.optString("smallClipPath");
		smallClipSize = json.optInt("smallClipSize");
		bigClipId = json.optLong("bigClipId");
		bigClipName = json.optString("bigClipName");
		bigClipPath = json.optString("bigClipPath");
		bigClipSize = json.optInt("bigClipSize");
		s3ThumbnailUrl = json.optString("s3ThumbnailUrl");
		s3ContentUrl = json.optString("s3ContentUrl");
		gifId = json.optString("gifId");
		gif = json.optBoolean("gif");
		videoPath = json.optString("videoPath");
	}
}
