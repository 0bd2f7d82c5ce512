/*
 * Restore reply: success holds restored ids, fail pairs each productId with an errorCode; either
 * list may be null.
 */
package me.core.app.im.okhttpforpost.response

data class SubsRestoreResponse(val success:List<String>?, val fail:List<RestoreFail>?){

    companion object {
        // 此订阅已经转移到当前账户中
        const val SUBSCRIPTION_RESTORE_SAME_USER = "100020011"
    }

    data class RestoreFail(val productId: String?, val errorCode: String?)
}
