package me.syvovik.app.im.datatype;

public class DTCheckGoogleVoiceNumberResponse extends DTRestCallBase {
	public int transferable;

	@Override
	public String toString() {
		return super.toString() + " transferable=" + transferable;
	}
}
