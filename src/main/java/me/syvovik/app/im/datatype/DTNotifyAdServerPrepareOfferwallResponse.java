package me.syvovik.app.im.datatype;

public class DTNotifyAdServerPrepareOfferwallResponse extends DTRestCallBase {
}
