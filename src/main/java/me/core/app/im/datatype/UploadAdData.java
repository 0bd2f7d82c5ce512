package me.core.app.im.datatype;

public class UploadAdData {
	public String date;
	public int adType;
	public int position;
	public int showTimes;
	public int clickTimes;
}
