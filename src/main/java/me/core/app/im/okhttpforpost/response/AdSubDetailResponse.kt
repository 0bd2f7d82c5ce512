/*
 * Ad subscription status, expiry time and product detail; every field has a default.
 */
package me.core.app.im.okhttpforpost.response

import me.core.app.im.datatype.PackageProduct

data class AdSubDetailResponse(
    var status: Int = 0,
    var expireTime: Long = 0L,
    var productDetail: PackageProduct = PackageProduct()
)
