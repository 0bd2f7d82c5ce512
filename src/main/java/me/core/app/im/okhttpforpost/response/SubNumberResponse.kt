package me.core.app.im.okhttpforpost.response

/**
 * 远程订阅服务通用返回
 */
data class SubNumberResponse(
    val phoneNum : String = "",
    val productId : String = "", // 商品id
    val freeTrail : Int = 0
)
