/*
 * Appends filter and listener pairs to a list shared with the caller, in call order, which
 * FollowUpHandler later tries in the same order.
 */
package org.lanrilia.plugin.caiyun.messageService

import net.mamoe.mirai.event.events.MessageEvent

internal class FollowUpListenerRegistrar(
    private val listeners: MutableList<Pair<(MessageEvent, String) -> Boolean, suspend (MessageEvent, String) -> Any?>>,
) {
    operator fun invoke(filter: (MessageEvent, String) -> Boolean, listener: suspend (MessageEvent, String) -> Any?) {
        listeners.add(filter to listener)
    }
}
