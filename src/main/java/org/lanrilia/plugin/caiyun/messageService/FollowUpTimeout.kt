/*
 * Runs the block in a child scope with no time limit when timeoutMillis is -1, and otherwise under
 * withTimeout, which throws when time runs out.
 */
package org.lanrilia.plugin.caiyun.messageService

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withTimeout

class FollowUpTimeout(private val timeoutMillis: Long, private val block: suspend CoroutineScope.() -> Any?) {
    suspend operator fun invoke(): Any? {
        return if (timeoutMillis == -1L) coroutineScope(block) else withTimeout(timeoutMillis, block)
    }
}
