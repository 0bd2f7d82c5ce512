package me.syvovik.im.core.connect;

public enum DisconnectedExtCode {
	Unknown, JavaCallDisconnect, JavaTimeoutCheck, JavaSpecifiedIpAndPort, CppSocketCallback, CppStrategyRedirect
}
