package me.syvovik.app.im.datatype;

public class DTGetDailyCheckinUserInfoResponse extends DTRestCallBase {
}
