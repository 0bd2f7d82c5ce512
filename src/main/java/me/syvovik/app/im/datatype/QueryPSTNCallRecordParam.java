package me.syvovik.app.im.datatype;

public class QueryPSTNCallRecordParam {
	public String month;
	public String timezone;
}
