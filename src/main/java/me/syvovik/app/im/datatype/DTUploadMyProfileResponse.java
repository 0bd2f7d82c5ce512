package me.syvovik.app.im.datatype;

public class DTUploadMyProfileResponse extends DTRestCallBase {
	public int LatestProfileVerCode;

	@Override
	public String toString() {
		return super.toString() + " LatestProfileVerCode=" + LatestProfileVerCode;
	}
}
