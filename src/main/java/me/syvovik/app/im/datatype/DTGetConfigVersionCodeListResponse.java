package me.syvovik.app.im.datatype;

public class DTGetConfigVersionCodeListResponse extends DTRestCallBase {
	public int deviceConfigVerCode;
	public int configVerCode;
	public int adVerCode;
	public int autoLaunchOfferListVerCode;
	public int adAppIdVerCode;

	@Override
	public String toString() {
		return super.toString() + " deviceConfigVerCode=" + deviceConfigVerCode + " configVerCode=" + configVerCode +
				" adVerCode=" + adVerCode + " autoLaunchOfferListVerCode=" + autoLaunchOfferListVerCode +
				" adAppIdVerCode=" + adAppIdVerCode;
	}
}
