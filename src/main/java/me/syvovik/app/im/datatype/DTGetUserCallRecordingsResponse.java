package me.syvovik.app.im.datatype;

import java.util.ArrayList;

public class DTGetUserCallRecordingsResponse extends DTRestCallBase {
	public ArrayList<DTCallRecording> recordings;
	public long userId;

	@Override
	public String toString() {
		return super.toString() + " recordings=" + recordings + " userId=" + userId;
	}
}
