package me.core.app.im.okhttpforpost.response

/** A null response counts as a failure; only result REQUEST_SUCCESS is a success. */
fun OkHttpBaseResponse<*>?.isSuccess(): Boolean = this?.result == OkHttpBaseResponse.REQUEST_SUCCESS
