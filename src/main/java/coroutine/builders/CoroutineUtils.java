/*
 * Starts coroutines with cancellable dispatch and routes start-up failures to the completion
 * continuation. Each start helper resumes an intercepted continuation with Unit. If that throws,
 * resumeWithException hands the failure to the completion and then rethrows it to the caller
 * unchecked.
 */
package coroutine.builders;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.internal.DispatchedContinuationKt;

public abstract class CoroutineUtils {

    /**
     * Resumes the completion with the failure and then rethrows it.
     */
    public static final void resumeWithException(Continuation<?> completion, Throwable exception) {
        try {
            Result.Companion companion = Result.Companion;
            // The completion receives the failure first, then the same throwable is thrown. The
            // catch turns even a checked throwable into an unchecked rethrow.
            completion.resumeWith(ResultKt.createFailure(exception));
            throw exception;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static final void startCoroutine(Function1<? super Continuation<? super Unit>, ? extends Object> block, Continuation<? super Unit> completion) {
        try {
            // The block does not run until the resume below. Interception lets the context's
            // dispatcher decide where it runs.
            Continuation continuation = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, completion));
            Result.Companion companion = Result.Companion;
            DispatchedContinuationKt.resumeCancellableWith(continuation, Unit.INSTANCE, null);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    public static final <R> void startCoroutineWithReceiver(Function2<? super R, ? super Continuation<? super Unit>, ? extends Object> block, R receiver, Continuation<? super Unit> completion, Function1<? super Throwable, Unit> onCancellation) {
        try {
            Continuation continuation = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
            Result.Companion companion = Result.Companion;
            // onCancellation is passed through to the cancellable resume; the other two start
            // helpers pass null.
            DispatchedContinuationKt.resumeCancellableWith(continuation, Unit.INSTANCE, onCancellation);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    public static void startCoroutineWithReceiver$default(Function2 block, Object receiver, Continuation completion, Function1 onCancellation, int mask, Object marker) {
        // Bit value 4 in the mask means onCancellation was not supplied, so it is replaced by
        // null.
        if ((mask & 4) != 0) {
            onCancellation = null;
        }
        startCoroutineWithReceiver(block, receiver, completion, onCancellation);
    }

    public static final void resumeUndispatched(Continuation<? super Unit> started, Continuation<?> completion) {
        try {
            Continuation continuation = IntrinsicsKt.intercepted(started);
            Result.Companion companion = Result.Companion;
            DispatchedContinuationKt.resumeCancellableWith(continuation, Unit.INSTANCE, null);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    // Rethrows any throwable without having to declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is rethrown unchanged. The
        // RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
