package me.core.app.im.history;

/**
 * Direction and outcome of a call in the history. The ordinal is what the history table stores,
 * so the order is fixed: BackupUtil's public numbering is the same with IN and OUT swapped.
 */
public enum CallMotion {
	UNDEFINED, CALL_OUT, CALL_IN, CALL_MISSED, CALL_CANCELED, CALLEE_BUSY, CALL_DECLINED, CALL_FORWARD
}
