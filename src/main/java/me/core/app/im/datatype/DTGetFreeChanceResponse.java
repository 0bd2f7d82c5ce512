package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTGetFreeChanceResponse extends DTRestCallBase {
	public int freeChance;
	public String lastExpireFreeNumber;
	public boolean isInPool;
}
