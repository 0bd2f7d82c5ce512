/*
 * Status 1 alone marks an ad subscription valid; expireTime is not checked.
 */
@file:JvmName("AdSubDetailResponseKt")

package me.core.app.im.okhttpforpost.response

fun AdSubDetailResponse.isAdSubValid(): Boolean {
    return this.status == 1
}
