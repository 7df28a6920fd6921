/*
 * Runs block in a child scope, bounded by withTimeout unless timeoutMillis is -1, which means no
 * time limit.
 */
package org.lanrilia.plugin.caiyun.messageService

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withTimeout

@JvmSynthetic
internal suspend inline fun <T> withOptionalTimeout(
    timeoutMillis: Long,
    crossinline block: suspend CoroutineScope.() -> T
): T =
    if (timeoutMillis == -1L) coroutineScope{ block() } else withTimeout(timeoutMillis){ block() }
