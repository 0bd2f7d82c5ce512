package me.syvovik.app.im.datatype;

public class DTQuerySocialContactsResponse extends DTRestCallBase {
}
