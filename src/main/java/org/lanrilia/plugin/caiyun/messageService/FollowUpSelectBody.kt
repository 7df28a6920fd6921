/*
 * Runs a repeating message selection inside the given scope. It creates a shared deferred,
 * registers default and timeout handlers through a builder, and subscribes to group messages with
 * locked concurrency, so events are handled one at a time. Each round awaits the deferred: a true
 * result starts a new round, and anything else ends the loop. Teardown then stops the
 * subscription, clears the shared reference and cancels the scope's children.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package org.lanrilia.plugin.caiyun.messageService

import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlin.jvm.internal.Ref
import net.mamoe.mirai.event.ConcurrencyKind
import net.mamoe.mirai.event.EventPriority
import net.mamoe.mirai.event.SELECT_MESSAGE_STUB
import net.mamoe.mirai.event.globalEventChannel
import net.mamoe.mirai.event.events.GroupMessageEvent
import net.mamoe.mirai.event.events.MessageEvent

internal class FollowUpSelectBody(
    private val priority: EventPriority,
    private val receiver: MessageEvent,
    private val filterContext: Boolean,
    private val nodeId: Ref.ObjectRef<*>,
    private val title: Ref.ObjectRef<*>,
    private val novelMsg: Ref.ObjectRef<*>,
    private val startEvent: GroupMessageEvent,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val deferred = Ref.ObjectRef<CompletableDeferred<Boolean>?>()
        deferred.element = CompletableDeferred()
        // If the scope's job completes, the pending deferred is cancelled, so the await below
        // throws instead of waiting forever.
        scope.coroutineContext[Job]!!.invokeOnCompletion(FollowUpCancelOnCompletion(deferred))

        val listeners = mutableListOf<Pair<(GroupMessageEvent, String) -> Boolean, suspend (GroupMessageEvent, String) -> Any?>>()
        val defaultListeners = mutableListOf<suspend (GroupMessageEvent, String) -> Any?>()
        val outside = SelectListenerRegistrar(listeners)

        val builder = FollowUpSelectBuilder(
            coroutineScope = scope,
            deferred = deferred,
            defaultListeners = defaultListeners,
            selectEvent = startEvent,
            outside = outside,
            SELECT_MESSAGE_STUB,
        )
        builder.default(FollowUpFallbackHandler(nodeId, title, novelMsg))
        builder.timeout(120000L, FollowUpTimeoutHandler(startEvent))

        val listener =
            scope.globalEventChannel().subscribeAlways<GroupMessageEvent>(
                EmptyCoroutineContext,
                ConcurrencyKind.LOCKED,
                priority,
                FollowUpSelectLoop(filterContext, receiver, listeners, defaultListeners, deferred, scope)::invoke
            )

        // 结果为 true 时继续下一轮选择
        while (deferred.element?.await() == true) {
            // A fresh, uncompleted deferred goes into the same shared reference, so the subscribed
            // listener sees it without resubscribing.
            deferred.element = CompletableDeferred()
        }

        listener.complete()
        // Cleared after the subscription stops, so anything still holding the reference sees null
        // rather than the last deferred.
        deferred.element = null
        scope.coroutineContext.cancelChildren()
    }
}
