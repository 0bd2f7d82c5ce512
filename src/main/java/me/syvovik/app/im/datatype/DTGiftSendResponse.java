package me.syvovik.app.im.datatype;

public class DTGiftSendResponse extends DTRestCallBase {
}
