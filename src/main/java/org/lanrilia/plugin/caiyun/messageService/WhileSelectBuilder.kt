/*
 * Extends mirai's MessageSelectBuilder for friend messages, with visibility checks suppressed so
 * its internal members can be reached. The scope, the current deferred and the default handlers
 * come from state the caller supplies.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package org.lanrilia.plugin.caiyun.messageService

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import net.mamoe.mirai.event.MessageSelectBuilder
import net.mamoe.mirai.event.events.FriendMessageEvent
import net.mamoe.mirai.event.events.MessageEvent

/**
 * The receiver cast throws ClassCastException for any event that is not a FriendMessageEvent.
 */
class WhileSelectBuilder(
    private val scope: CoroutineScope,
    private val deferred: Ref.ObjectRef<CompletableDeferred<Boolean>?>,
    private val defaultListeners: MutableList<suspend (@ParameterName(name = "event") FriendMessageEvent, @ParameterName(name = "message") String) -> Boolean>,
    receiver: MessageEvent, outside: ((@ParameterName(name = "event") FriendMessageEvent, @ParameterName(name = "message") String) -> Boolean, suspend (@ParameterName(name = "event") FriendMessageEvent, @ParameterName(name = "message") String) -> Any?) -> Unit, superCallParam: Any?
) :
    MessageSelectBuilder<FriendMessageEvent, Boolean>(receiver as FriendMessageEvent, superCallParam, outside) {
    override fun obtainCurrentCoroutineScope(): CoroutineScope {
        return scope
    }

    override fun obtainCurrentDeferred(): CompletableDeferred<Boolean>? {
        // This is read through the Ref on each call, so a deferred set after construction is seen;
        // it is null while none is set.
        return deferred.element
    }

    override fun default(onEvent: suspend (@ParameterName(name = "event") FriendMessageEvent, @ParameterName(name = "message") String) -> Boolean) {
        // Default handlers are added to the caller's list rather than run here.
        defaultListeners.add(onEvent)
    }
}
