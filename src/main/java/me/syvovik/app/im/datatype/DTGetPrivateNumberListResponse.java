package me.syvovik.app.im.datatype;

public class DTGetPrivateNumberListResponse extends DTRestCallBase {
}
