/*
 * Finds the user's country dialing code. It downloads the plain-text trace page, takes the value
 * of its loc= line, and asks libphonenumber for that region's calling code. A missing response, a
 * missing loc line or an unknown region each fall back to DTSystemContext's country code. The
 * network call runs on Dispatchers.IO, and the public entry is a suspend function, so it must be
 * called from a coroutine.
 */
package me.core.app.im.util

import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.zhy.http.okhttp.OkHttpUtils
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.syvovik.app.im.log.TZLog

object UserCountryInfoUtil {

    private const val TAG = "UserCountryInfoUtil"

    public const val CLOUDFLARE_TRACE_URL = "https://www.cloudflare.com/cdn-cgi/trace"

    /**
     * 返回用户所在国家的电话区号 失败时回退到系统国家码
     */
    suspend fun fetchUserCountryInfo(): String = withContext(Dispatchers.IO) {
        val responseString = fetchCloudflareTraceResponse()
        // A null or empty response means the request failed or returned no body, so the system
        // country code is used instead.
        if (responseString.isNullOrEmpty()) {
            return@withContext DTSystemContext.getCountryCode().toString()
        }
        val loc = parseLocFromTraceResponse(responseString)
        if (loc.isNullOrEmpty()) {
            TZLog.w(TAG, "parseLocFromTraceResponse: loc is null or empty")
            return@withContext DTSystemContext.getCountryCode().toString()
        }
        // getCountryDialingCode returns null for a region libphonenumber doesn't know, which leads
        // to the same fallback.
        return@withContext getCountryDialingCode(loc) ?: kotlin.run {
            TZLog.w(TAG, "getCountryDialingCode: invalid region code=$loc")
            return@withContext DTSystemContext.getCountryCode().toString()
        }
    }

    suspend fun fetchCloudflareTraceResponse(): String? = withContext(Dispatchers.IO) {
        return@withContext try {
            // execute() blocks the thread, so it runs inside the IO context; only IOException is
            // caught, and any other exception reaches the caller.
            val responseString = OkHttpUtils.get().url(CLOUDFLARE_TRACE_URL).build()
                .execute().body()?.string()
            TZLog.i(TAG, "fetchCloudflareTraceResponse responseString = $responseString")
            responseString
        } catch (exception: IOException) {
            TZLog.e(TAG, "fetchCloudflareTraceResponse IOException = $exception")
            null
        }
    }

    fun parseLocFromTraceResponse(response: String?): String? {

        if (response.isNullOrEmpty()) {
            return null
        }

        // Each line is trimmed before it is matched, so a body "h=a\nloc=US\n" yields "US"; with
        // no loc= line the result is null.
        val loc = response
            .split("\n")
            .map { it.trim() }
            .firstOrNull { it.startsWith("loc=") }
            ?: return null

        // A bare "loc=" line yields an empty string, which fetchUserCountryInfo treats the same as
        // null.
        val locCode = loc
            .removePrefix("loc=")
            .trim()

        return locCode
    }

    fun getCountryDialingCode(code: String?): String? {
        if (code.isNullOrEmpty()) return null

        return try {
            // The code is upper-cased before lookup. libphonenumber returns 0 for an unknown
            // region, which becomes null, while "us" gives 1 and so "1". The return inside let
            // exits the function directly.
            PhoneNumberUtil.getInstance().getCountryCodeForRegion(code.uppercase())
                .takeIf { it != 0 }
                ?.let { return "$it" }
        } catch (exception: Exception) {
            TZLog.e(TAG, "getCountryDialingCode exception =$exception")
            null
        }
    }
}
