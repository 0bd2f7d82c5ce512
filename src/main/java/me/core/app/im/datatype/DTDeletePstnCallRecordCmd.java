package me.core.app.im.datatype;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTDeletePstnCallRecordCmd extends DTRestCallBase {
	public ArrayList<Long> cdrTransactionIdList;
}
