package me.syvovik.im.core.edgehttp;

public enum RequestMethod {
	Get, Post
}
