/*
 * Adds each filter and listener pair to the shared list that the select loop walks in order, so
 * the order of registration decides which listener sees a message first.
 */
package org.lanrilia.plugin.caiyun.messageService

import net.mamoe.mirai.event.events.GroupMessageEvent

/**
 * Registers a filter together with its listener for the message select.
 */
internal class SelectListenerRegistrar(
    private val listeners: MutableList<Pair<(GroupMessageEvent, String) -> Boolean,
        suspend (GroupMessageEvent, String) -> Any?>>,
) : Function2<(GroupMessageEvent, String) -> Boolean, suspend (GroupMessageEvent, String) -> Any?, Unit> {
    override fun invoke(filter: (GroupMessageEvent, String) -> Boolean, listener: suspend (GroupMessageEvent, String) -> Any?) {
        // Duplicates are kept, so a pair registered twice is called twice.
        listeners.add(filter to listener)
    }
}
