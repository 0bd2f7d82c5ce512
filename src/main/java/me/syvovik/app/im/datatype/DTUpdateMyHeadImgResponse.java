package me.syvovik.app.im.datatype;

public class DTUpdateMyHeadImgResponse extends DTRestCallBase {
}
