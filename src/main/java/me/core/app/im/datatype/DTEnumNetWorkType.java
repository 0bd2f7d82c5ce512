package me.core.app.im.datatype;

/**
 * Network kinds that usage counters are kept for.
 */
public class DTEnumNetWorkType {
	public static final int e_networktype_all = 0;
	public static final int e_networktype_cellar = 1;
}
