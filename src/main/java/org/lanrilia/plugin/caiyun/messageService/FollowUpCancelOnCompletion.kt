/*
 * Cancels the currently pending follow-up result when the owning job completes.
 */
package org.lanrilia.plugin.caiyun.messageService

import kotlinx.coroutines.CompletableDeferred
import kotlin.jvm.internal.Ref

internal class FollowUpCancelOnCompletion(
    private val deferred: Ref.ObjectRef<CompletableDeferred<Boolean>?>,
) : Function1<Throwable?, Unit> {
    override fun invoke(cause: Throwable?) {
        // The element is null once the selection loop has ended.
        deferred.element?.cancel()
    }
}
