package me.syvovik.im.core.edgehttp

/** Edge requests travel over the native connection; Normal ones go out over HTTP. */
enum class HttpRequestType { Normal, Edge }
