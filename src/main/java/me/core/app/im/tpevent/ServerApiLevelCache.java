package me.core.app.im.tpevent;

/** Server API levels kept per server; the pieces of this class hold its cached map type. */
class ServerApiLevelCache {
}
