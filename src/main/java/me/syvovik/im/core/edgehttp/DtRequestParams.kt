/*
 * Collects the query parameters, headers, path and timeout for one request and turns the
 * parameters into a key=value string joined by ampersands. Both maps are created only on first
 * use. The same parameter map backs the string builders and the map accessors.
 */
package me.syvovik.im.core.edgehttp

import me.syvovik.app.im.tp.TpClientForJNI
import me.syvovik.im.core.connect.ConnectPrefs

open class DtRequestParams {

    private val keValueMap by lazy {

        mutableMapOf<String, Any?>()
    }
    private val keyValueHeader by lazy {
        mutableMapOf<String, String>()
    }
    lateinit var path: String
    /**
     * In milliseconds: 60 * 1000 is 60 seconds.
     */
    var timeout: Long = 60 * 1000

    fun add(key: String, any: Any?) {
        keValueMap[key] = any
    }

    fun addAll(keyValues: Map<String, Any?>) {
        keValueMap.putAll(keyValues)
    }

    fun addHeader(key: String, value: String) {
        keyValueHeader[key] = value
    }

    /**
     * Entries keep insertion order and are not URL-encoded, and a null value is written as "null":
     * {a=1, b=null} gives "a=1&b=null" once the trailing ampersand is removed.
     */
    fun buildEdgeRequestParams(): String {
        val sb = StringBuilder()
        for ((key, value) in keValueMap) {
            sb.append(key)
            sb.append("=")
            sb.append(value)
            sb.append("&")
        }
        var result = sb.toString()
        result = result.removeSuffix("&")
        return result
    }

    fun buildNormalRequestParams(): String {
        return buildEdgeRequestParams()
    }

    fun getFullRequestParamsString(): String {
        val mPtr = TpClientForJNI.getmPtr()
        // The device id and login token come from the native client, and the user id comes from
        // prefs; they are placed ahead of the request's own parameters.
        return "deviceId=${TpClientForJNI.nativeGetDeviceId(mPtr)}&" +
                "userId=${ConnectPrefs.getUserId()}&" +
                "token=${TpClientForJNI.nativeGetLoginToken(mPtr)}&" +
                buildEdgeRequestParams()
    }

    override fun toString(): String {
        return "DtRequestParams(path='$path'," +
                "edgeRequestParams=${buildEdgeRequestParams()}" +
                ")"
    }

    fun toMapParams(): Map<String, Any?> {
        // Returns the map itself, not a copy, so later add calls show through it.
        return keValueMap
    }

    fun toStringMapParams(): Map<String, String>? {
        // Converts every value to its string form in place
        for ((k, v) in keValueMap) {
            // A null value becomes the string "null", and because the same map is changed,
            // toMapParams also returns strings afterwards.
            keValueMap[k] = v.toString()
        }
        return keValueMap as? Map<String, String>
    }

    val headers: Map<String, String> get() = keyValueHeader

    companion object {
        /**
         * One shared instance whose path is never assigned, used as the encoder's default until
         * setRequestParams is called.
         */
        val EMPTY = DtRequestParams()
    }
}
