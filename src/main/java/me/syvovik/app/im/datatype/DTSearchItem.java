package me.syvovik.app.im.datatype;

public class DTSearchItem {
	public int searchType;
	public String searchKey;
}
