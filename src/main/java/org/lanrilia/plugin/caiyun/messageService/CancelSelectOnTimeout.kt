package org.lanrilia.plugin.caiyun.messageService

import kotlinx.coroutines.CompletableDeferred
import kotlin.jvm.internal.Ref

/**
 * Cancels the pending select deferred, if there is one.
 */
internal class CancelSelectOnTimeout(
    private val deferred: Ref.ObjectRef<CompletableDeferred<Boolean>?>,
) : Function1<Throwable?, Unit> {
    override fun invoke(cause: Throwable?) {
        // A null ref means no select is pending, so there is nothing to cancel.
        val def = deferred.element ?: return
        def.cancel()
    }
}
