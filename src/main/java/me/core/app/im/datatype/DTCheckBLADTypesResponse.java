package me.core.app.im.datatype;

import java.util.Arrays;

import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * The ad types blacklisted for this user and whether the user is in a risk region.
 */
public class DTCheckBLADTypesResponse extends DTRestCallBase {
	public int[] blackAdTypes;
	public int AW_isInRiskRegion;

	@Override
	public String toString() {
		return super.toString() + " blackAdTypes=" + Arrays.toString(blackAdTypes) + " AW_isInRiskRegion="
				+ AW_isInRiskRegion;
	}
}
