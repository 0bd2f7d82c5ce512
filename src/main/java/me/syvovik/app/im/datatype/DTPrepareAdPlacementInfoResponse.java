package me.syvovik.app.im.datatype;

public class DTPrepareAdPlacementInfoResponse extends DTRestCallBase {
}
