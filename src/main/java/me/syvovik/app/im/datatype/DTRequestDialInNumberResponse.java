package me.syvovik.app.im.datatype;

import java.util.ArrayList;

public class DTRequestDialInNumberResponse extends DTRestCallBase {
	public int numberType;
	public ArrayList<DTDialInNumberInfo> dialInNumberInfoList;

	@Override
	public String toString() {
		return super.toString() + " numberType=" + numberType + " dialInNumberInfoList=" + dialInNumberInfoList;
	}
}
