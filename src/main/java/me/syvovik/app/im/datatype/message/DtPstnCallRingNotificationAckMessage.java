package me.syvovik.app.im.datatype.message;

public class DtPstnCallRingNotificationAckMessage extends DtPstnCallCommonMessage {
}
