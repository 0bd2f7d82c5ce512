/*
 * A single burn entry; every field defaults to an empty string or zero.
 */
package me.core.app.im.okhttpforpost.response

data class BurnInfo(
    val productId: String = "",
    val phoneNumber: String = "",
    val freeTrail: Int = 0,
    val burned: Int = 0,
    val bindCount: Int = 0,
    val deadline: Long = 0L

)
