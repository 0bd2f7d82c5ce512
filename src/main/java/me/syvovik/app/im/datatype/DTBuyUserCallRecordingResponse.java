package me.syvovik.app.im.datatype;

public class DTBuyUserCallRecordingResponse extends DTRestCallBase {
	public DTCallRecording recordInfo;
	public long userId;

	@Override
	public String toString() {
		return super.toString() + " recordInfo=" + recordInfo + " userId=" + userId;
	}
}
