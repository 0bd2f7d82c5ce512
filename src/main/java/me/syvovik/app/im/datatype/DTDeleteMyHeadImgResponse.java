package me.syvovik.app.im.datatype;

public class DTDeleteMyHeadImgResponse extends DTRestCallBase {
}
