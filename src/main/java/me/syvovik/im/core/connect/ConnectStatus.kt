package me.syvovik.im.core.connect

/** The states a Connection moves through, from Unknown to a result or Disconnected. */
enum class ConnectStatus { Unknown, Connecting, ConnectSuccess, ConnectFailed, Redirected, RedirectFailed, Disconnected }
