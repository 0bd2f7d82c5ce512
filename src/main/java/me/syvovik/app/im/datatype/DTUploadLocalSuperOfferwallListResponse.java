package me.syvovik.app.im.datatype;

import java.util.ArrayList;

public class DTUploadLocalSuperOfferwallListResponse extends DTRestCallBase {
	public ArrayList<DTSuperOfferwallInfoType> downloadSuperOfferwalllist;
	public ArrayList<DTSuperOfferwallInfoType> otherSuperOfferwalllist;

	@Override
	public String toString() {
		return super.toString() + " downloadSuperOfferwalllist=" + downloadSuperOfferwalllist +
				" otherSuperOfferwalllist=" + otherSuperOfferwalllist;
	}
}
