package me.syvovik.app.im.datatype.message;

public class DtPstnCallDTMFMessage extends DtPstnCallCommonMessage {
	private String eventList;

	public void setEventList(String eventList) { this.eventList = eventList; }
}
