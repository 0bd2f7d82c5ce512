package me.syvovik.app.im.datatype;

public class DTOrderVoicemailResponse extends DTRestCallBase {
	public int voicemailType;
	public String phoneNumber;

	@Override
	public String toString() {
		return super.toString() + " voicemailType=" + voicemailType + " phoneNumber=" + phoneNumber;
	}
}
