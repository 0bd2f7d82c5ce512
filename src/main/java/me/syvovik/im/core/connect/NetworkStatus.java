package me.syvovik.im.core.connect;

public enum NetworkStatus {
	NotReachable, ReachableViaWifi, ReachableViaWWAN, ReachableOtherWay
}
