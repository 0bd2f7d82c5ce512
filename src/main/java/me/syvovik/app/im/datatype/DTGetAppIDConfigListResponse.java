package me.syvovik.app.im.datatype;

import java.util.ArrayList;

public class DTGetAppIDConfigListResponse extends DTRestCallBase {
	public ArrayList<AppIDConfig> appIdConfigList;

	@Override
	public String toString() {
		return super.toString() + " appIdConfigList=" + appIdConfigList;
	}
}
