/*
 * Subclassing TypeToken keeps T at runtime, so getType() gives DtHttpRequest the type to parse;
 * failures are ignored unless onRequestFailed is overridden.
 */
package me.syvovik.im.core.edgehttp

import com.google.gson.reflect.TypeToken

abstract class DtRequestCallBack<T> : TypeToken<T>() {
    abstract fun onRequestSuccessful(data: T)
    open fun onRequestFailed(requestFailedReason: DtRequestFailedReason) {
    }
}
