package me.syvovik.im.core.connect;

public enum ConnectReason {
	Default, Specified, Redirect, PingResponse
}
