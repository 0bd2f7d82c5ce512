package me.syvovik.app.im.datatype;

public class DTSearchItemReponse {
	public DTUserInfo searchedUser;
	public DTSearchItem searchItem;

	@Override
	public String toString() {
		return "searchedUser=" + searchedUser + " searchItem=" + searchItem;
	}
}
