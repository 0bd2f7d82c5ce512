/*
 * Fetches a nearest area code and a random phone number for the country code given at
 * construction, and asks the server to lock a chosen number. Each request turns the edge HTTP
 * callback into a suspend call with suspendCancellableCoroutine. On success it resumes with the
 * response model. On failure it logs the reason and resumes with null, so callers see a failure as
 * a null result rather than an exception. Two local checks report whether the country is the US
 * and whether a stored free-query flag is set.
 */
package me.core.app.im.phonenumber.buy.model

import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import me.core.app.im.util.SharedPreferencesUtil
import me.syvovik.app.im.log.TZLog
import me.syvovik.im.core.edgehttp.DtBaseModel
import me.syvovik.im.core.edgehttp.DtHttpUtil
import me.syvovik.im.core.edgehttp.DtRequestCallBack
import me.syvovik.im.core.edgehttp.DtRequestFailedReason
import me.syvovik.im.core.edgehttp.DtRequestParams

class NearestAreaCodeAndRandomPhoneNumberModel(private val isoCC: String) {
    /**
     * Yields the areaCode of the response data. It yields null when the request failed, when the
     * data is null or when areaCode itself is null.
     */
    suspend fun findNearestAreaCode(): String? {
        val parms = DtRequestParams().apply {
            add("isoCC", isoCC)
        }
        // The coroutine resumes with Any?, so the value is cast back. Success passes the whole
        // DtBaseModel and failure passes null.
        val model: DtBaseModel<*>? =
            suspendCancellableCoroutine<Any?> { c ->
                DtHttpUtil.edgeRequest(
                    "/pstn/getAreaCode",
                    parms,
                    object : DtRequestCallBack<DtBaseModel<RandomAreaCode>>() {
                        override fun onRequestFailed(requestFailedReason: DtRequestFailedReason) {
                            TZLog.i(
                                "EdgeHttp.DtHttpUtil",
                                "DtHttp Request Failed " + requestFailedReason.reason
                            )
                            // Resuming with null instead of throwing means the caller cannot tell
                            // a failed request from an empty answer.
                            c.resume(null)
                        }

                        override fun onRequestSuccessful(o: DtBaseModel<RandomAreaCode>) {
                            c.resume(o)
                        }
                    })
            } as DtBaseModel<*>?
        return ((if (model != null) model.data else null) as RandomAreaCode?)?.areaCode
    }

    val isoCountryCode get() = isoCC

    /**
     * This is an exact, case-sensitive comparison, so "us" gives false.
     */
    fun inUSSearchNumberCase() = isoCC == "US"

    /**
     * This is true only when the stored value is exactly 1; any other value gives false.
     */
    fun isUSUserWithFreeNumberAccess() = SharedPreferencesUtil.getQueryFreeChance() == 1

    /**
     * Suspends until the callback fires, then returns Unit either way. The caller never learns
     * whether the lock succeeded; only a failure is logged.
     */
    suspend fun lockPhoneNumberInServer(info: PhoneNumberInfo) {
        val pams = DtRequestParams().apply {
            add("phoneNumber", info.phoneNumber)
            // countryCode and providerId are sent as their string forms.
            add("countryCode", info.countryCode.toString())
            add("providerId", info.providerId.toString())
        }
        suspendCancellableCoroutine<Any?> { c ->
            DtHttpUtil.edgeRequest(
                "/number/lock",
                pams,
                object : DtRequestCallBack<DtBaseModel<Any>>() {
                    override fun onRequestFailed(requestFailedReason: DtRequestFailedReason) {
                        TZLog.i(
                            "EdgeHttp.DtHttpUtil",
                            "DtHttp Request Failed " + requestFailedReason.reason
                        )
                        c.resume(null)
                    }

                    override fun onRequestSuccessful(o: DtBaseModel<Any>) {
                        c.resume(o)
                    }
                })
        }
    }

    /**
     * Follows the same steps as findNearestAreaCode but returns the whole PhoneNumberInfo data. It
     * returns null on failure or when the data is missing.
     */
    suspend fun obtainRandomPhoneNumber(): PhoneNumberInfo? {
        val parms = DtRequestParams().apply {
            add("isoCC", isoCC)
        }
        val model: DtBaseModel<*>? =
            suspendCancellableCoroutine<Any?> { c ->
                DtHttpUtil.edgeRequest(
                    "/pstn/getRandomNumber",
                    parms,
                    object : DtRequestCallBack<DtBaseModel<PhoneNumberInfo>>() {
                        override fun onRequestFailed(requestFailedReason: DtRequestFailedReason) {
                            TZLog.i(
                                "EdgeHttp.DtHttpUtil",
                                "DtHttp Request Failed " + requestFailedReason.reason
                            )
                            c.resume(null)
                        }

                        override fun onRequestSuccessful(o: DtBaseModel<PhoneNumberInfo>) {
                            c.resume(o)
                        }
                    })
            } as DtBaseModel<*>?
        return (if (model != null) model.data else null) as PhoneNumberInfo?
    }
}
