/*
 * Defines no-op coroutine probes: creation returns completion unchanged, and the resume and
 * suspend hooks do nothing.
 */
package app.coroutine.debug

import kotlin.coroutines.Continuation

/**
 * 空实现（noop），不会收集堆栈帧和协程创建位置。
 */

fun <T : Continuation<*>> probeCreated(completion: T): T = completion

fun probeResumed(frame: Continuation<*>) {}

fun probeSuspended(frame: Continuation<*>) {}
