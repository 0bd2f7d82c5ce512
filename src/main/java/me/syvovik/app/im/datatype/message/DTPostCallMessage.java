package me.syvovik.app.im.datatype.message;

public class DTPostCallMessage extends DtPstnCallCommonMessage {
}
