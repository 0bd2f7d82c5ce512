/*
 * Message that records a call's id, duration and state code, so a call can be shown in the
 * conversation. The state is one of the CALL_STATE_* constants 0 to 9, but the setter accepts any
 * int.
 */
package me.core.app.im.datatype.message;

import me.syvovik.app.im.datatype.message.DTMessage;

public class DtCallStateBubbleMessage extends DTMessage {
	private String mCallId;
	
	private long   mCallDuration;
	
	private int mCallState; 
    
    /**
     * States 0 to 9: calling, cancelled, in call, ended, callee busy, incoming, declined, missed
     * (on the callee side), answering, and callee did not answer.
     */
    public final static int CALL_STATE_CALLING = 0;/****呼叫状态****/
	public final static int CALL_STATE_CANCEL = 1;/****取消状态***/
	public final static int CALL_STATE_STARTED = 2;/***通话中状态***/
	public final static int CALL_STATE_ENDED = 3;/****通话结束状态***/
	public final static int CALL_STATE_CALLEE_BUSY = 4;/***被叫忙状态***/
	public final static int CALL_STATE_INCOMING = 5;/***呼入状态***/
	public final static int CALL_STATE_DECLINE = 6;/****拒绝振铃状态***/
	public final static int CALL_STATE_MISSED = 7;/****未接通话状态, 被叫 ***/
	public final static int CALL_STATE_ANSWERING = 8;/****接听中状态*****/
	public final static int CALL_STATE_CALEE_NOTANSWERED = 9;/****被叫未接听状态*****/
    
     
	
    /**
     * Returns whatever was last set; the unit is not fixed here.
     */
    public long getCallDuration() {
		return mCallDuration;
	}

	public String getCallId() {
		return mCallId;
	}


	public int getCallState() {
		return mCallState;
	}
    
    public void setCallDuration(long callDuration) {
		this.mCallDuration = callDuration;
	}

	public void setCallId(String mCallId) {
		this.mCallId = mCallId;
	}

    
    
    /**
     * No range check, so values outside 0 to 9 are stored as they are.
     */
    public void setCallState(int CallState) {
		this.mCallState = CallState;
	}
    


   
}
