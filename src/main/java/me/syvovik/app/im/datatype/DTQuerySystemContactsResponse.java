package me.syvovik.app.im.datatype;

public class DTQuerySystemContactsResponse extends DTRestCallBase {
}
