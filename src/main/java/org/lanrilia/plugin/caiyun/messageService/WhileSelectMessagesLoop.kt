/*
 * Repeatedly selects friend messages until a handler answers anything other than true. A
 * MessageSelectBuilder registers its filtered listeners and default handler into local lists
 * instead of subscribing them. One global subscription then hands each message to the first
 * listener giving a non-stub result, which completes the current round's deferred. The loop awaits
 * that deferred: true opens a new round with a fresh deferred, while any other result ends the
 * subscription and cancels child coroutines.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package org.lanrilia.plugin.caiyun.messageService

import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.isActive

import net.mamoe.mirai.event.ConcurrencyKind
import net.mamoe.mirai.event.EventPriority
import net.mamoe.mirai.event.MessageListener
import net.mamoe.mirai.event.MessageSelectBuilder
import net.mamoe.mirai.event.SELECT_MESSAGE_STUB
import net.mamoe.mirai.event.globalEventChannel
import net.mamoe.mirai.event.subscribeAlways
import net.mamoe.mirai.event.events.FriendMessageEvent
import net.mamoe.mirai.message.isContextIdenticalWith

@JvmSynthetic
internal suspend inline fun <T> CoroutineScope.whileSelectMessagesLoop(
    priority: EventPriority,
    eventActive: FriendMessageEvent,
    filterContext: Boolean,
    phoneNumber: Ref.LongRef,
    codeId: Ref.ObjectRef<T>,
    loginEvent: FriendMessageEvent,
    crossinline onDefault: suspend (FriendMessageEvent, String, Ref.LongRef, Ref.ObjectRef<T>) -> Boolean,
    crossinline onTimeout: suspend (FriendMessageEvent) -> Boolean
) {
    var deferred: CompletableDeferred<Boolean>? = CompletableDeferred()
    // The lambda reads the variable when the job completes, so whichever round is then pending is
    // the one cancelled.
    coroutineContext[Job]!!.invokeOnCompletion { deferred?.cancel() }

    val listeners: MutableList<Pair<FriendMessageEvent.(String) -> Boolean, MessageListener<FriendMessageEvent, Any?>>> =
        mutableListOf()
    val defaultListeners: MutableList<MessageListener<FriendMessageEvent, Any?>> = mutableListOf()

    val outside: (FriendMessageEvent.(String) -> Boolean, MessageListener<FriendMessageEvent, Any?>) -> Unit =
        { filter, listener -> listeners.add(filter to listener) }

    object : MessageSelectBuilder<FriendMessageEvent, Boolean>(eventActive, SELECT_MESSAGE_STUB, outside) {
        override fun obtainCurrentCoroutineScope(): CoroutineScope = this@whileSelectMessagesLoop
        /**
         * Read on every call, so builder-side completions reach the current round's deferred
         * rather than the first one.
         */
        override fun obtainCurrentDeferred(): CompletableDeferred<Boolean>? = deferred
        override fun default(onEvent: MessageListener<FriendMessageEvent, Boolean>) {
            defaultListeners.add(onEvent)
        }
    }.apply {
        // The shared refs let onDefault keep the phone number and code id across rounds.
        default { onDefault(this, it, phoneNumber, codeId) }
        timeout(120_000) { onTimeout(loginEvent) }
    }

    val messageSubscribe = globalEventChannel().subscribeAlways<FriendMessageEvent>(
        coroutineContext = EmptyCoroutineContext,
        concurrency = ConcurrencyKind.LOCKED,
        priority = priority
    ) { event ->
        if (filterContext && !this.isContextIdenticalWith(eventActive)) return@subscribeAlways
        val message = event.message.contentToString()

        for ((filter, listener) in listeners) {
            // Stops once this round is decided or the scope is inactive; a null deferred also
            // counts as decided.
            if (deferred?.isCompleted != false || !this@whileSelectMessagesLoop.isActive) return@subscribeAlways
            if (filter.invoke(event, message)) {
                val value = listener.invoke(event, message)
                // a stub result passes the message on to the next listener
                if (value !== SELECT_MESSAGE_STUB) {
                    deferred?.complete(value as Boolean)
                    return@subscribeAlways
                }
            }
        }
        // Reached only when no filtered listener gave a non-stub result.
        for (listener in defaultListeners) {
            val value = listener.invoke(event, message)
            if (value !== SELECT_MESSAGE_STUB) {
                deferred?.complete(value as Boolean)
                return@subscribeAlways
            }
        }
    }

    while (true) {
        // For example, a default handler returning true loops again with a fresh deferred; false
        // ends the loop here.
        if (deferred?.await() != true) {
            messageSubscribe.complete()
            deferred = null
            coroutineContext.cancelChildren()
            break
        }
        deferred = CompletableDeferred()
    }
}
