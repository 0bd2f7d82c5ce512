/*
 * Starts suspending blocks directly in the caller's thread against a completion continuation,
 * rather than dispatching them. The three start functions and the receiver overload wrap the
 * completion through probeCoroutineCreated, run the block, and resume the wrapped completion with
 * the block's value or thrown exception unless the block returned COROUTINE_SUSPENDED. Only the
 * applySuspend path also installs the completion context's thread state for the call.
 * runUndispatched and runUndispatchedWithTimeout instead run the block on a ScopeCoroutine and
 * finish it through makeCompletingOnce, returning the value or COROUTINE_SUSPENDED, or throwing
 * the failure.
 */
@file:JvmName("CoroutineStarter")

package coroutine.builders

import app.coroutine.debug.probeCoroutineCreated
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

internal fun startCoroutineWithContext(
    block: Function2<Any?, Continuation<Any?>, Any?>,
    receiver: Any?,
    completion: Continuation<Any?>
) {
    applySuspend(completion) {
        block.invoke(receiver, it)
    }
}

internal fun startCoroutineWithContext1(block: Function1<Continuation<Any?>, Any?>, completion: Continuation<Any?>) {
    applySuspend(completion) {
        block.invoke(it)
    }
}

/**
 * Unlike the two functions above, no thread context is installed here; only the wrapping and
 * resume logic of applyDirect applies.
 */
internal fun startCoroutineUnchecked(block: Function1<Continuation<Any?>, Any?>, completion: Continuation<Any?>) {
    applyDirect(completion) {
        block.invoke(it)
    }
}

// Runs the block with the completion's thread context installed, then resumes with its result.
private inline fun applySuspend(
    completion: Continuation<Any?>,
    crossinline block: (Continuation<Any?>) -> Any?
) {
    applyDirect(completion) {
        val context = completion.context
        // The returned state is what restoreThreadContext needs to undo exactly this installation,
        // and the finally undoes it even when the block throws, so the thread does not keep the
        // coroutine's context.
        val threadContextState = updateThreadContext(context, null)
        try {
            block(it)
        } finally {
            restoreThreadContext(context, threadContextState)
        }
    }
}

// Runs the block in the caller's thread and resumes the completion unless it suspended.
private inline fun applyDirect(
    completion: Continuation<Any?>,
    block: (Continuation<Any?>) -> Any?
) {
    // From here on the block and both resume calls use this returned continuation, never the raw
    // completion.
    val probeCompletion = completion.probeCoroutineCreated()
    val value = try {
        block(probeCompletion)
    } catch (e: Throwable) {
        // A thrown exception becomes a failure result, and the return skips the success branch, so
        // the continuation is resumed once.
        probeCompletion.resumeWith(Result.failure(e))
        return
    }
    // COROUTINE_SUSPENDED means the block will resume the continuation itself later; resuming here
    // as well would resume it twice.
    if (value !== COROUTINE_SUSPENDED) {
        probeCompletion.resumeWith(Result.success(value))
    }
}

/**
 * Same receiver form as startCoroutineWithContext, but routed through applyDirect, so no thread
 * context is installed.
 */
internal fun startCoroutineWithContext1(
    block: Function2<Any?, Continuation<Any?>, Any?>,
    receiver: Any?,
    completion: Continuation<Any?>
) {
    applyDirect(completion) {
        block.invoke(receiver, it)
    }
}

internal fun runUndispatched(
    coroutine: ScopeCoroutine<*>,
    receiver: Any?,
    block: (Any?, Continuation<Any?>) -> Any?
): Any? {
    // runSafely turns any exception from the block into CompletedExceptionally, so failures also
    // reach makeCompletingOnce below.
    val result = runSafely(coroutine) {
        block(receiver, it)
    }
    return when {
        result === COROUTINE_SUSPENDED -> COROUTINE_SUSPENDED
        else -> coroutine.makeCompletingOnce(result).let {
            when {
                // COMPLETING_WAITING_CHILDREN means children are still running, so the caller is
                // told it suspended; a CompletedExceptionally state rethrows its cause, anything
                // else is unboxed.
                it === COMPLETING_WAITING_CHILDREN -> COROUTINE_SUSPENDED
                it is CompletedExceptionally -> throw it.cause
                else -> it.unboxState()
            }
        }
    }
}

internal fun runUndispatchedWithTimeout(
    coroutine: ScopeCoroutine<*>,
    receiver: Any?,
    block: (Any?, Continuation<Any?>) -> Any?
): Any? {
    val result = runSafely(coroutine) { block(receiver, it) }
    return when {
        result === COROUTINE_SUSPENDED -> COROUTINE_SUSPENDED
        else -> coroutine.makeCompletingOnce(result).let {
            when {
                it === COMPLETING_WAITING_CHILDREN -> COROUTINE_SUSPENDED
                it is CompletedExceptionally -> {
                    // When the failure is a TimeoutCancellationException raised for this same
                    // coroutine, the block's own outcome wins: its exception is rethrown, or its
                    // raw result is returned without unboxing. For example, a block that returned
                    // 5 while this coroutine's own timeout fired yields 5; any other cause is
                    // rethrown.
                    if (it.cause is TimeoutCancellationException
                        && (it.cause as TimeoutCancellationException).coroutine === coroutine
                    ) {
                        if (result is CompletedExceptionally) {
                            throw result.cause
                        } else {
                            result
                        }
                    } else {
                        throw it.cause
                    }
                }
                else -> it.unboxState()
            }
        }
    }
}

/**
 * The ScopeCoroutine is passed as the block's continuation. Catching Throwable means even Errors
 * come back as CompletedExceptionally rather than propagating.
 */
@Suppress("UNCHECKED_CAST")
private inline fun runSafely(
    coroutine: ScopeCoroutine<*>,
    block: (Continuation<Any?>) -> Any?
): Any? {
    return try {
        block(coroutine as Continuation<Any?>)
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }
}
