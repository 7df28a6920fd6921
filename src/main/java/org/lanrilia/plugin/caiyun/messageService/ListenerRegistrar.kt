/*
 * Collects message listeners: each call appends one filter and listener pair to a list the caller
 * owns, so the pairs keep their registration order.
 */
package org.lanrilia.plugin.caiyun.messageService

import net.mamoe.mirai.event.events.FriendMessageEvent

/**
 * Its function type matches the outside parameter that WhileSelectBuilder hands to
 * MessageSelectBuilder.
 */
class ListenerRegistrar(private val listeners: MutableList<Pair<(@ParameterName(name = "event")
                                FriendMessageEvent, @ParameterName(name = "message") String) -> Boolean, suspend (@ParameterName(name = "event") FriendMessageEvent,
                                @ParameterName(name = "message") String) -> Any?>>) :
    ((@ParameterName(name = "event") FriendMessageEvent, @ParameterName(name = "message") String) -> Boolean, suspend (@ParameterName(name = "event") FriendMessageEvent, @ParameterName(name = "message") String) -> Any?) -> Unit {
    override fun invoke(filter: (@ParameterName(name = "event") FriendMessageEvent, @ParameterName(name = "message") String) -> Boolean, listener: suspend (@ParameterName(name = "event") FriendMessageEvent, @ParameterName(name = "message") String) -> Any?) {
        // Duplicate pairs are kept, and nothing is checked or removed.
        listeners.add(filter to listener)
    }
}
