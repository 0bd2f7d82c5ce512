package me.core.app.im.datatype;

public class DTPrepareAdPlacementInfoCmd extends AdServerRequestCommonCmd {
}
