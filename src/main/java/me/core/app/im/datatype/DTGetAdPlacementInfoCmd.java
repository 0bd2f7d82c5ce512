package me.core.app.im.datatype;

public class DTGetAdPlacementInfoCmd extends AdServerRequestCommonCmd {
}
