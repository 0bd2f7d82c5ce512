package me.core.app.im.support;

/** Base of the support records SupportManager keeps and sends with a support mail. */
public class BaseSupport {
}
