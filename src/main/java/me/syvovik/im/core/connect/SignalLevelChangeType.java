package me.syvovik.im.core.connect;

public enum SignalLevelChangeType {
	WifiSignalLevelChange, PhoneSignalLevelChange
}
