package me.syvovik.im.core.edgehttp

/** The body format of a Post request. */
enum class MediaType { JSON }
