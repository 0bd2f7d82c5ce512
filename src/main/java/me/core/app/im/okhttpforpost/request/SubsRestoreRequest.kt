/*
 * Builds the map for a subscription restore call: the current timestamp, fixed payWay and
 * domainId, and bd as encrypted JSON.
 */
package me.core.app.im.okhttpforpost.request

import app.security.json.JsonEncryptor

data class SubsRestoreRequest(val bd: BD
) {
    data class BD(val userId: String?,
                  val deviceId: String?,
                  val appType: String?,
                  val productId: String?,
                  val receipt: String?
    )

    fun toMapParams(): Map<String, Any> {
        val map = mutableMapOf<String, Any>()
        map["timestamp"] = System.currentTimeMillis()
        map["payWay"] = 2
        map["domainId"] = "10"
        /**
         * Only bd is encrypted; the other entries stay plain.
         */
        map["bd"] = JsonEncryptor.toEncryptedJson(this.bd)
        return map
    }
}
