/*
 * Handles uncaught coroutine failures by logging the exception message under a fixed tag and
 * printing its stack trace.
 */
package me.core.app.im.phonenumber

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import me.syvovik.app.im.log.TZLog

/**
 * Contexts look up exception handlers by the key passed in here.
 */
class PhoneNumberExceptionHandler(context:CoroutineExceptionHandler.Key):CoroutineExceptionHandler , AbstractCoroutineContextElement(context){
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        TZLog.e("OptimizePhoneNumber.PhoneNumberPayBaseActivity", exception.message)
        exception.printStackTrace()
    }
}
