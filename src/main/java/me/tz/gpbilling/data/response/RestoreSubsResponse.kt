package me.tz.gpbilling.data.response

/** data of a restore reply: the product ids restored, and those that failed with their error codes. */
data class RestoreSubsResponse(val success: List<String>? = null, val fail: List<Fail>? = null) {
    data class Fail(val productId: String? = null, val errorCode: Int = 0)
}
