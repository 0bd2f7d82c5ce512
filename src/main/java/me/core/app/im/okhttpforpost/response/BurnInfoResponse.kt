/*
 * The current bind count and the burn entries, defaulting to zero and an empty list.
 */
package me.core.app.im.okhttpforpost.response

data class BurnInfoResponse(
    val currentBindCount: Int = 0,
    val burns: List<BurnInfo> = emptyList()
)
