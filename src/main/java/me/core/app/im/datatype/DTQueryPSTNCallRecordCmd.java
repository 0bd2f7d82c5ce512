package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.QueryPSTNCallRecordParam;

public class DTQueryPSTNCallRecordCmd extends DTRestCallBase {
	public QueryPSTNCallRecordParam queryPSTNCallRecordParam;
}
