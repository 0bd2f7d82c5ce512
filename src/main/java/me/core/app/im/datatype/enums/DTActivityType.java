package me.core.app.im.datatype.enums;

public enum DTActivityType {
	ACTIVITY_TYPE_MESSAGE, ACTIVITY_TYPE_CHAT
}
