package me.syvovik.app.im.datatype;

import java.util.ArrayList;

public class DTRequestNXXListResponse extends DTRestCallBase {
	public ArrayList<String> nxxList;
	public String npa;

	@Override
	public String toString() {
		return super.toString() + " nxxList=" + nxxList + " npa=" + npa;
	}
}
