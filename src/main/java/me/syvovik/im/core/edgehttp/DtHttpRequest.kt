/*
 * Runs one HTTP request described by DtRequestParams. Edge requests go through
 * DtHttpUtil.edgeRequest and are asynchronous only; Normal requests go through OkHttpUtils.
 * Callers set serverAddress, type, method and mediaType before executing, and the URL is
 * serverAddress followed by requestParams.path. Asynchronous results are parsed with Gson into the
 * callback's TypeToken type and passed to requestCallBack. The synchronous path returns the raw
 * Response, or through executeSyncAndReturn a parsed object of a given class. GET and form POST
 * send string parameters, while JSON POST serializes the parameter map as the body.
 */
package me.syvovik.im.core.edgehttp

import com.google.gson.Gson
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.Callback

import java.io.IOException

import me.syvovik.app.im.log.TZLog

import okhttp3.Call
import okhttp3.Response

class DtHttpRequest(val requestParams: DtRequestParams,val requestCallBack: DtRequestCallBack<Any>?) {
    companion object {
        private const val TAG = "EdgeHttp.DtHttpRequest"
    }
    /**
     * Defaults: empty base address, Normal type, GET and a JSON body; each execute call reads
     * these values at that moment.
     */
    var serverAddress = ""
    var type = HttpRequestType.Normal
    var method = RequestMethod.Get
    var mediaType = MediaType.JSON

    private fun useHongYangHttpUtilDoItAsync() {
        val url = serverAddress + requestParams.path
        TZLog.i(TAG,
                "start DtHttpRequest url = $url?${requestParams.buildNormalRequestParams()}")
        // OkHttpUtils calls parseNetworkResponse first to turn the body into the callback's type.
        // onResponse then reports success for a non-null value and failure for null. Transport
        // errors arrive in onError.
        val dtCallBack = object : Callback<Any>() {
            override fun onError(call: Call?, e: Exception?, id: Int) {
                requestCallBack?.onRequestFailed(DtRequestFailedReason(e))
            }

            override fun onResponse(response: Any?, id: Int) {
                if (response != null) {
                    requestCallBack?.onRequestSuccessful(response)
                } else {
                    requestCallBack?.onRequestFailed(DtRequestFailedReason("Return data is null after deserialize"))
                }
            }

            @Throws(IOException::class)
            override fun parseNetworkResponse(response: Response?, id: Int): Any? {
                val body = response?.body()
                if (body != null) {
                    val resp = body.string()
                    if (resp != null) {
                        TZLog.i(TAG, "DtHttpRequest url : $url    Response : $resp")
                        if (requestCallBack != null) {
                            return DtHttpUtil.gsonDeserializeFrom(resp, requestCallBack.getType())
                        }
                    }
                }
                return null
            }

        }
        // A method value other than Get or Post sends nothing and never calls the callback.
        if (method == RequestMethod.Get) {
            OkHttpUtils
                .get()
                .url(url)
                .params(requestParams.toStringMapParams())
                .headers(requestParams.headers)
                .build()
                .execute(dtCallBack)
        } else if (method == RequestMethod.Post) {
            if (mediaType == MediaType.JSON) {
                // Exceptions thrown while serializing or building the request go to onError with a
                // null Call and id 0, so the callback sees them as request failures.
                try {
                    val jsonStr = Gson().toJson(requestParams.toMapParams())
                    OkHttpUtils.postString()
                        .url(url)
                        .mediaType(okhttp3.MediaType.parse("application/json; charset=utf-8"))
                        .content(jsonStr)
                        .headers(requestParams.headers)
                        .build()
                        .execute(dtCallBack)
                } catch (e: Exception) {
                    dtCallBack.onError(null, e, 0)
                }
            } else {
                OkHttpUtils.post()
                    .url(url)
                    .params(requestParams.toStringMapParams())
                    .headers(requestParams.headers)
                    .build()
                    .execute(dtCallBack)
            }
        }
    }

    /**
     * Builds the same requests as the async path but blocks and returns the raw Response, leaving
     * its body to the caller. JSON POST failures are logged and rethrown as IOException, wrapping
     * exceptions of other types. Any other method returns null.
     */
    @Throws(IOException::class)
    private fun useHongYangHttpUtilDoItSync(): Response? {
        if (method == RequestMethod.Get) {
            return OkHttpUtils.get().url(serverAddress + requestParams.path).params(requestParams.toStringMapParams()).headers(requestParams.headers).build().execute()
        } else if (method == RequestMethod.Post) {
            if (mediaType == MediaType.JSON) {
                try {
                    val jsonStr = Gson().toJson(requestParams.toMapParams())
                    return OkHttpUtils.postString()
                            .url(serverAddress + requestParams.path)
                            .mediaType(okhttp3.MediaType.parse("application/json; charset=utf-8"))
                            .content(jsonStr)
                            .headers(requestParams.headers)
                            .build()
                            .execute()
                } catch (e: Exception) {
                    TZLog.e(TAG, "DtHttpRequest sync post failed url : ${serverAddress + requestParams.path}  error : $e")
                    throw if (e is IOException) e else IOException(e)

                }
            } else {
                return OkHttpUtils.post().url(serverAddress + requestParams.path).params(requestParams.toStringMapParams()).headers(requestParams.headers).build().execute()
            }
        }
        return null
    }

    /**
     * Edge requires a non-null requestCallBack, since !! throws otherwise. Normal accepts a null
     * callback and discards the result. Any other type does nothing.
     */
    fun executeAsync() {
        if (type == HttpRequestType.Edge) {
            DtHttpUtil.edgeRequest(requestParams.path, requestParams, requestCallBack!!)
        } else if (type == HttpRequestType.Normal) {
            useHongYangHttpUtilDoItAsync()
        }
    }

    @Throws(IOException::class)
    fun executeSync(): Response? {
        // Edge and any other non-Normal type throw UnsupportedOperationException instead of
        // returning null.
        return when (type) {
            HttpRequestType.Edge -> throw UnsupportedOperationException("不支持edge request 同步请求！！！")
            HttpRequestType.Normal -> useHongYangHttpUtilDoItSync()
            else -> {
                throw UnsupportedOperationException("未知的请求类型！！！！" + type.name)
            }
        }

    }

    /**
     * Blocks on executeSync, then reads the body as a string and parses it into the given class; a
     * missing response or body returns null.
     */
    @Throws(IOException::class)
    fun <Type> executeSyncAndReturn(type: Class<Type>): Type? {
        val url = serverAddress + requestParams.path
        TZLog.i(TAG, "start DtHttpRequest url : $url")
        val response = executeSync()
        val body = response?.body()
        if (body != null) {
            val resp = body.string()
            if (resp != null) {
                TZLog.i(TAG, "response DtHttpRequest Path : $url" + "  Response : " + resp)
                return DtHttpUtil.gsonDeserializeFrom(resp, type)
            }
        }
        return null
    }
}
