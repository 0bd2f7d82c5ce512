package me.syvovik.app.im.datatype;

public class DTQueryPSTNCallRecordResponse extends DTRestCallBase {
	public QueryPSTNCallRecordResponse queryInfo;

	@Override
	public String toString() {
		return super.toString() + " queryInfo=" + queryInfo;
	}
}
