package me.syvovik.app.im.datatype;

public class DTDownloadHeadImgResponse extends DTRestCallBase {
	public long uesrID;
	public String headPhoto;

	@Override
	public String toString() {
		return super.toString() + " uesrID=" + uesrID + " headPhoto=" + headPhoto;
	}
}
