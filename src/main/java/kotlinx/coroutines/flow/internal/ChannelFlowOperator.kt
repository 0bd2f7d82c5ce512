package kotlinx.coroutines.flow.internal

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

/**
 * Operators that can fuse their upstream flow with their downstream flow and preserve flow context.
 */
internal abstract class ChannelFlowOperator<S, T>(
    @JvmField val flow: Flow<S>,
    context: CoroutineContext,
    capacity: Int,
    onBufferOverflow: BufferOverflow
) : ChannelFlow<T>(context, capacity, onBufferOverflow) {
    // upstream is Flow
    override suspend fun collect(collector: FlowCollector<T>) {
        // fast-path -- start undispatched if no buffering is required
        if (capacity == Channel.OPTIONAL_CHANNEL) {
            // The caller's context; its elements are overridden by this operator's own context in
            // the next line.
            val collectContext = coroutineContext
            // Elements on the right win. With an empty context, newContext equals collectContext,
            // and the plain path below is taken.
            val newContext = collectContext + context // compute resulting collect context
            /*
             * If the context does not change, collect right here; if only the dispatcher stays
             * the same, switch the context without dispatching
             */
            if (newContext == collectContext) {
                // No context change, so upstream runs in the caller's coroutine with no channel
                // and no new coroutine.
                return flowCollect(collector)
            }
            // Same dispatcher and only other elements differ, such as a name. The context can be
            // switched in place without a dispatch.
            if (newContext[ContinuationInterceptor] == collectContext[ContinuationInterceptor]) {
                return collectWithContextUndispatched(collector, newContext)
            }
        }
        // buffered or dispatched -- use super's implementation
        super.collect(collector)
    }

    /**
     * Collects upstream into the given collector. It is called directly on the fast paths and
     * through SendingCollector when buffered.
     */
    protected abstract suspend fun flowCollect(collector: FlowCollector<T>)

    // shared code for flowCollect in a fused context
    suspend fun collectWithContextUndispatched(
        collector: FlowCollector<T>,
        newContext: CoroutineContext
    ) {
        // run flowCollect in the new context, emitting through a collector bound to the caller's context
        withContextUndispatched(newContext, collector.withUndispatchedContextCollector(coroutineContext), block = { flowCollect(it) })
    }

    // collects the upstream straight into the producer scope
    protected override suspend fun collectTo(scope: ProducerScope<T>) =
        flowCollect(SendingCollector(scope))

    override fun toString(): String =
        "$flow -> ${super.toString()}"
}
