package me.syvovik.app.im.datatype;

public class DTUpdateSocialContactsResponse extends DTRestCallBase {
}
