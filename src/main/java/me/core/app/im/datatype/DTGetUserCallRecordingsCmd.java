package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Lists the user's recordings of one type; the type doubles as the record type of each
 * recording returned.
 */
public class DTGetUserCallRecordingsCmd extends DTRestCallBase {
	public static final int RECORDING_TYPE_CALLRECORDING = 0;
	public static final int RECORDING_VOICE_MAIL = 1;

	public int type;
}
