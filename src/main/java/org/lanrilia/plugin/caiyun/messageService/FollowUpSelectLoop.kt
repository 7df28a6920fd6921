@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package org.lanrilia.plugin.caiyun.messageService

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlin.jvm.internal.Ref
import net.mamoe.mirai.event.SELECT_MESSAGE_STUB
import net.mamoe.mirai.event.events.GroupMessageEvent
import net.mamoe.mirai.event.events.MessageEvent
import net.mamoe.mirai.message.isContextIdenticalWith

/**
 * Handles each incoming message of the select: runs the matching listeners, then the default ones,
 * and completes the deferred with the first result that is not the select stub.
 */
internal class FollowUpSelectLoop(
    private val filterContext: Boolean,
    private val selectEvent: MessageEvent,
    private val listeners: List<Pair<(GroupMessageEvent, String) -> Boolean, suspend (GroupMessageEvent, String) -> Any?>>,
    private val defaultListeners: List<suspend (GroupMessageEvent, String) -> Any?>,
    private val deferred: Ref.ObjectRef<CompletableDeferred<Boolean>?>,
    private val coroutineScope: CoroutineScope,
) {
    suspend operator fun invoke(subscriber: MessageEvent, event: GroupMessageEvent) {
        // With filterContext set, messages whose context differs from selectEvent are ignored.
        if (this.filterContext && !subscriber.isContextIdenticalWith(this.selectEvent)) return

        return event.run {
            // The text is computed once and shared by every filter and listener.
            val message = event.message.contentToString()
            // event listener loop
            for ((filter, listener) in listeners) {
                // stop once the select is finished or its scope is gone
                if (deferred.element == null || deferred.element!!.isCompleted || !coroutineScope.isActive) return
                // only listeners whose filter matches are called
                if (filter(event, message)) {
                    val value = listener(event, message)
                    // The stub means no decision, so the next listener is tried; any other value
                    // must be a Boolean or the cast throws.
                    if (value !== SELECT_MESSAGE_STUB) {
                        deferred.element?.complete(value as Boolean)
                        return
                    }
                }
            }
            // no listener decided: fall back to the default listeners
            for (listener in this@FollowUpSelectLoop.defaultListeners) {
                // Unlike the first loop, there is no check of the deferred or scope here;
                // completing an already completed deferred returns false and changes nothing.
                val value = listener(event, message)
                if (value !== SELECT_MESSAGE_STUB) {
                    deferred.element?.complete(value as Boolean)
                    return
                }
            }
        }

    }
}
