/*
 * Cancellation handler that cancels whichever deferred the Ref holds when it runs. The cause is
 * ignored, and a null holder does nothing.
 */
package org.lanrilia.plugin.caiyun.messageService

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred

class WhileSelectCanceller(private val deferred: Ref.ObjectRef<CompletableDeferred<Boolean>?>) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        deferred.element?.cancel()
    }
}
