package me.syvovik.app.im.datatype;

import java.util.ArrayList;

public class DTSearchUserResponse extends DTRestCallBase {
	public ArrayList<DTSearchItemReponse> searchResult;

	@Override
	public String toString() {
		return super.toString() + " searchResult=" + searchResult;
	}
}
