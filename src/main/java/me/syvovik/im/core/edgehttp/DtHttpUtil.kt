/*
 * Queues edge HTTP requests, sends each one through a native rest call once the connection is up
 * (and, for most paths, once the user is logged in), and routes the response or a timeout back to
 * the caller's callback. edgeRequest puts a request on one of two blocking queues. Two background
 * threads take from those queues, get a rest call type id from the pool and dispatch through
 * executeOldHttpRequest. That id is the key in both the running-request map and the timeout map.
 * The response handler and the timeout runnable each remove both entries and recycle the id, so
 * only the one that runs first reaches the callback.
 */
package me.syvovik.im.core.edgehttp

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.dt.client.android.analytics.DTEvent
import com.google.gson.Gson
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import me.syvovik.app.im.datatype.DTCommonRestCallCmd
import me.syvovik.app.im.log.TZLog
import me.syvovik.app.im.tp.TpClientForJNI
import me.syvovik.im.core.connect.ActivationResponseListener
import me.syvovik.im.core.connect.Connector

@Suppress("UNCHECKED_CAST")
object DtHttpUtil {
    /**
     * Both maps are sized to the number of pooled rest call types, since every running request
     * holds one of those ids as its key.
     */
    private val initialCapacity = SealRestCallTypePool.restCallTypes.size
    private val mRunningRequestMap: ConcurrentHashMap<Int, DtHttpRequest> = ConcurrentHashMap(initialCapacity)
    private val mWaitingRequestQueue: LinkedBlockingQueue<DtHttpRequest> = LinkedBlockingQueue<DtHttpRequest>()
    private val mTimeoutRunnableMap: ConcurrentHashMap<Int, Runnable> = ConcurrentHashMap(initialCapacity)
    /**
     * Paths listed here skip the login wait and go through mWaitingRequestQueueBeforeLogin; every
     * other path waits for both connection and login.
     */
    private val requestApiPathsBeforeLogin: List<String> = listOf("/gwebsvr/GetConfigPropertyListEx")

    private val mWaitingRequestQueueBeforeLogin:LinkedBlockingQueue<DtHttpRequest> = LinkedBlockingQueue<DtHttpRequest>()

    internal val gson: Gson by lazy { Gson() }
    private val handler: Handler by lazy { Handler(Looper.getMainLooper()) }

    const val TAG = "EdgeHttp.DtHttpUtil"

    /**
     * Suspends until the callback fires, resuming with the parsed response on success and with
     * null on any failure, including a timeout, so callers must treat null as failure.
     */
    suspend inline fun <reified T> edgeRequestData(path: String, request: DtRequestParams = DtRequestParams()): T? =
        suspendCancellableCoroutine { cont ->
            val callBack =
                object : DtRequestCallBack<T>() {
                    override fun onRequestSuccessful(response: T) {
                        cont.resume(response)
                    }

                    override fun onRequestFailed(reason: DtRequestFailedReason) {
                        TZLog.i(TAG, "DtHttp Request Failed ${reason.reason}")
                        cont.resume(null)
                    }
                }
            edgeRequest(path, request, callBack)
        }

    /**
     * Writes the path into the caller's params object and enqueues without blocking, since both
     * queues are unbounded; nothing is sent until a consumer thread takes the request.
     */
    fun <T> edgeRequest(path: String, requestParams: DtRequestParams, requestCallBack: DtRequestCallBack<T>) {
        requestParams.path = path
        val httpRequest = DtHttpRequest(requestParams, requestCallBack as DtRequestCallBack<Any>)
        if(requestApiPathsBeforeLogin.contains(path)) {
            mWaitingRequestQueueBeforeLogin.put(httpRequest)
        }else{
            mWaitingRequestQueue.put(httpRequest)
        }
    }

    private fun edgeCommonRestCall(restCallCmd: DTCommonRestCallCmd) {
        TpClientForJNI.nativeRestCall(TpClientForJNI.mPtr, 2304, restCallCmd)
    }

    /**
     * requestId is the rest call type assigned at dispatch. Cancelling the timeout comes first; if
     * the running map then has no entry, the request already timed out and this late response is
     * dropped.
     */
    fun onEdgeRequestResponse(requestId: Int, responseData: String, extra: Int) {
        mTimeoutRunnableMap.remove(requestId)?.let { handler.removeCallbacks(it) }
        val request = mRunningRequestMap.remove(requestId)
        if (request != null) {
            SealRestCallTypePool.recycleRestCallType(requestId)
            val requestCallBack: DtRequestCallBack<Any>? = request.requestCallBack
            requestCallBack?.let {
                val classType: Type = requestCallBack.type
                TZLog.i(TAG, "path = ${request.requestParams.path},response = $responseData ")
                // Callbacks typed as String get the raw response text directly on the calling
                // thread, with no parsing and no coroutine.
                if(classType.hashCode() == String::class.java.hashCode()){
                    requestCallBack.onRequestSuccessful(responseData)
                    return
                }
                // Parsing runs on the default dispatcher of GlobalScope; a parse exception is
                // reported as a stacktrace event carrying the type, path and response, then
                // becomes null, so the callback gets onRequestFailed.
                GlobalScope.launch {
                    val returnObj: Any? =
                        try {
                            gson.fromJson<Any>(responseData, classType)
                        } catch (e: Exception) {
                            DTEvent.event(
                                "Stacktrace",
                                "Exception",
                                Log.getStackTraceString(
                                    Exception(
                                        "Gson Parse Type $classType Exception Happened at request path = ${request.requestParams.path} with response data: $responseData",
                                        e
                                    )
                                )
                            )
                            null
                        }
                    // Both outcomes switch to the main thread, the same thread the timeout
                    // runnable uses through the main-looper handler.
                    if (returnObj != null) {
                        withContext(Dispatchers.Main) {
                            requestCallBack.onRequestSuccessful(returnObj)
                        }
                    } else {
                        withContext(Dispatchers.Main) {
                            requestCallBack.onRequestFailed(DtRequestFailedReason("Returned Object is null"))
                        }
                    }
                }
            }
        }
    }

    /**
     * Fire-and-forget: the parsed response is discarded by the empty success handler.
     */
    fun simpleEdgeRequest(path: String, requestParams: DtRequestParams = DtRequestParams()) {
        edgeRequest(path, requestParams, object : DtRequestCallBack<Any>() {
            override fun onRequestSuccessful(response: Any) {}
        })
    }

    /**
     * The request is stored and its timeout armed before the native call, so a response that
     * arrives at once still finds its entry under restCallType.
     */
    internal fun executeOldHttpRequest(restCallType: Int, request: DtHttpRequest) {
        val restCallEncoder = SealRestCallEncoderPool.obtainRestCallEncoder()
        val requestParams = request.requestParams
        restCallEncoder.setRequestParams(requestParams)
        restCallEncoder.restCallType = restCallType
        TZLog.i(
            TAG,
            "RestCallType : $restCallType, path = ${requestParams.path} request params = ${requestParams.getFullRequestParamsString()}"
        )
        mRunningRequestMap[restCallType] = request
        dealRequestTimeout(restCallType, requestParams)
        edgeCommonRestCall(restCallEncoder.encode())
    }

    /**
     * params.timeout is in milliseconds, as postDelayed expects; with 15000 the callback gets
     * "Request timeout" after 15 seconds unless onEdgeRequestResponse removes this runnable first.
     */
    private fun dealRequestTimeout(requestId: Int, params: DtRequestParams) {
        val timeoutRunnable = object : Runnable { //创建Runnable
            override fun run() {
                mTimeoutRunnableMap.remove(requestId)
                val request = mRunningRequestMap.remove(requestId)
                if (request != null) {
                    SealRestCallTypePool.recycleRestCallType(requestId)
                    request.requestCallBack?.onRequestFailed(DtRequestFailedReason("Request timeout"))
                }
            }
        }
        mTimeoutRunnableMap[requestId] = timeoutRunnable
        handler.postDelayed(timeoutRunnable, params.timeout.toLong())
    }

    fun <T> gsonDeserializeFrom(json: String, type: Type): T = gson.fromJson(json, type)

    /**
     * The consumer threads start when the object is first initialized and run for the life of the
     * process.
     */
    init {
        startLooperForConsumingRequest()
    }

    /**
     * Each loop polls its gate once per second and then blocks in take; the connection and login
     * checks run before take, not after it returns.
     */
    private fun startLooperForConsumingRequest() {
        thread {
            while(true) {
                while (!Connector.isConnected) {
                    Thread.sleep(1000)
                }
                while (!ActivationResponseListener.INSTANCE.isLoggedIn()) {
                    Thread.sleep(1000)
                }
                val request: DtHttpRequest = mWaitingRequestQueue.take()
                // One id per request, returned to the pool only by the response handler or the
                // timeout runnable.
                val restCallType = SealRestCallTypePool.obtainRestCallType()
                executeOldHttpRequest(restCallType, request)
            }
        }
        // Requests allowed before login only wait for the connection
        thread {
            while (true) {
                while (!Connector.isConnected) {
                    Thread.sleep(1000)
                }
                val request: DtHttpRequest = mWaitingRequestQueueBeforeLogin.take()
                val restCallType = SealRestCallTypePool.obtainRestCallType()
                executeOldHttpRequest(restCallType, request)
            }
        }
    }

    /**
     * Assembles a DtHttpRequest with an explicit server, method and media type; path,
     * requestMethod and server are lateinit, so build throws UninitializedPropertyAccessException
     * if any of them was never set.
     */
    class Builder {
        lateinit var path: String
        lateinit var requestMethod: RequestMethod
        var requestParams: DtRequestParams = DtRequestParams()
        var callBack: DtRequestCallBack<*>? = null
        lateinit var server: String
        var mediaType = MediaType.JSON

        fun path(value: String) = apply { this.path = value }
        fun requestMethod(value: RequestMethod) = apply { this.requestMethod = value }
        fun requestParams(value: DtRequestParams) = apply { this.requestParams = value }
        fun callBack(value: DtRequestCallBack<*>) = apply { this.callBack = value }
        fun server(value: String) = apply { this.server = value }
        fun mediaType(value: MediaType) = apply { this.mediaType = value }

        /**
         * Only constructs the request and marks it Normal; it is not enqueued, and the path is
         * written into the shared requestParams instance.
         */
        fun build(): DtHttpRequest {
            val requestParams = this.requestParams
            requestParams.path = path
            return DtHttpRequest(this.requestParams, this.callBack as DtRequestCallBack<Any>?).apply {
                serverAddress = server
                type = HttpRequestType.Normal
                method = requestMethod
                mediaType = this@Builder.mediaType
            }
        }
    }
}
