/*
 * Handles one incoming message for a follow-up selection. It can first drop events whose context
 * differs from the receiver's. It then tries each filter and listener pair in order, then the
 * default listeners. The first listener that returns anything other than the stub completes the
 * shared deferred with that result, cast to Boolean, and handling of this event stops.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package org.lanrilia.plugin.caiyun.messageService

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import net.mamoe.mirai.event.SELECT_MESSAGE_STUB
import net.mamoe.mirai.event.events.MessageEvent
import net.mamoe.mirai.message.isContextIdenticalWith
import kotlin.jvm.internal.Ref

internal class FollowUpHandler(
    private val filterContext: Boolean,
    private val receiver: MessageEvent,
    private val listeners: List<Pair<(MessageEvent, String) -> Boolean, suspend (MessageEvent, String) -> Any?>>,
    private val defaultListeners: List<suspend (MessageEvent, String) -> Any?>,
    private val deferred: Ref.ObjectRef<CompletableDeferred<Boolean>?>,
    private val scope: CoroutineScope,
) {
    suspend operator fun invoke(subscriber: MessageEvent, event: MessageEvent) {
        if (filterContext) {
            if (!subscriber.isContextIdenticalWith(receiver)) return
        }
        val message = event.message.contentToString()
        for ((filter, listener) in listeners) {
            val def = deferred.element
            // This is checked before each pair, so a deferred completed elsewhere, cleared or
            // whose scope has ended stops further matching.
            if (def == null || def.isCompleted || !scope.isActive) {
                return
            }
            if (filter(event, message)) {
                val result = listener(event, message)
                // The stub means the listener declined. A true result, for example, completes the
                // deferred with true.
                if (result !== SELECT_MESSAGE_STUB) {
                    // 停止下一条的监听
                    deferred.element?.complete(result as Boolean)
                    return
                }
            }
        }
        // Defaults run only when no filtered listener produced a result, and they skip the
        // liveness check.
        for (listener in defaultListeners) {
            val result = listener(event, message)
            if (result !== SELECT_MESSAGE_STUB) {
                // 停止下一条的监听
                deferred.element?.complete(result as Boolean)
                return
            }
        }
    }
}
