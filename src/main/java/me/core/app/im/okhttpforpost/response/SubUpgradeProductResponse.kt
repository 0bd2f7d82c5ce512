package me.core.app.im.okhttpforpost.response

/**
 * 订阅产品升级信息
 */
data class SubUpgradeProductResponse (
    var lowProduct : String = "",  // 低级产品的productId
    var highProduct : List<String> = emptyList() // 可升级的高级产品productId列表
)
