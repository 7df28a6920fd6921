/*
 * Plugs the follow-up loop into the library's message select builder. It returns the caller's
 * coroutine scope and the shared deferred holder, and only stores default handlers in a list. The
 * loop runs those handlers later, once no filtered listener has completed the deferred.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package org.lanrilia.plugin.caiyun.messageService

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref
import net.mamoe.mirai.event.MessageSelectBuilder
import net.mamoe.mirai.event.events.GroupMessageEvent

/**
 * Select builder of the follow-up loop; collects the default listeners.
 */
internal class FollowUpSelectBuilder(
    private val coroutineScope: CoroutineScope,
    private val deferred: Ref.ObjectRef<CompletableDeferred<Boolean>?>,
    private val defaultListeners: MutableList<suspend (GroupMessageEvent, String) -> Any?>,
    selectEvent: GroupMessageEvent,
    outside: (GroupMessageEvent.(String) -> Boolean, suspend GroupMessageEvent.(String) -> Any?) -> Unit,
    stub: Any?,
) : MessageSelectBuilder<GroupMessageEvent, Boolean>(selectEvent, stub, outside) {

    override fun obtainCurrentCoroutineScope(): CoroutineScope = coroutineScope

    /**
     * The holder is read on every call, so a deferred that was swapped or cleared elsewhere is
     * seen here, and null means no select is pending.
     */
    override fun obtainCurrentDeferred(): CompletableDeferred<Boolean>? = this.deferred.element

    override fun default(onEvent: suspend GroupMessageEvent.(String) -> Boolean) {
        // Handlers are only recorded, and duplicates are kept; the loop calls them in the order
        // they were added.
        this.defaultListeners.add(onEvent)
    }
}
