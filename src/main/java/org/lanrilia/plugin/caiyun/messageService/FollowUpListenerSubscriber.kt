/*
 * Registers a group-message handler for the keyword "续写" that runs one interactive session per
 * sender, each round waiting at most two minutes for that sender's messages. The session first
 * collects a title, then runs the body step, which fills a node id and text. It then loops on
 * further messages until "完成", a timeout or a missing node id ends it. The set inActMember is
 * shared with other code and holds the ids of senders with a running session.
 */
package org.lanrilia.plugin.caiyun.messageService

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import net.mamoe.mirai.event.EventPriority
import net.mamoe.mirai.event.Listener
import net.mamoe.mirai.event.MessageSubscribersBuilder
import net.mamoe.mirai.event.events.GroupMessageEvent
import net.mamoe.mirai.event.whileSelectMessages
import org.lanrilia.plugin.caiyun.utils.inActMember

internal object FollowUpListenerSubscriber : (MessageSubscribersBuilder<GroupMessageEvent, Listener<GroupMessageEvent>, Unit, Unit>) -> Listener<GroupMessageEvent> {
    override fun invoke(subscribe: MessageSubscribersBuilder<GroupMessageEvent, Listener<GroupMessageEvent>, Unit, Unit>): Listener<GroupMessageEvent> = with(subscribe) {
        "续写" Start@{
            // A sender already in inActMember is ignored, so the same sender cannot start a second
            // session while one is running.
            if (inActMember.contains(sender.id)) return@Start
            inActMember.add(sender.id)
            // Frees the sender also when a step below throws and the last line is never reached.
            currentCoroutineContext()[Job]!!.invokeOnCompletion { inActMember.remove(sender.id) }
            // The Ref holders let the helper calls below write the node id, text and title that
            // later steps read; an empty string means not yet set.
            val nodeId = Ref.ObjectRef<String>().apply { element = "" }
            val novelMsg = Ref.ObjectRef<String>().apply { element = "" }
            subject.sendMessage("请输入标题")
            val title = Ref.ObjectRef<String>().apply { element = "" }
            whileSelectMessages(priority = EventPriority.MONITOR) {
                default {
                    collectTitle(title, this, it)
                }
                // After 120000 ms without a reply, promptMissingTitle runs instead of
                // collectTitle.
                timeout(120_000) { promptMissingTitle(this@Start) }
            }
            // coroutineScope suspends until the body step and any coroutines it starts in this
            // scope finish, so nodeId is read only after that.
            coroutineScope {
                //等待获取正文，nodeId
                FollowUpSelectBody(EventPriority.MONITOR, this@Start, true, nodeId, title, novelMsg, this@Start)(this)
            }

            // Only stopLoop and FollowUpStopNotifier receive this flag, so only they can end the
            // loop from inside a round.
            val keepContinueWriting = Ref.BooleanRef().apply { element = true }
            while (keepContinueWriting.element) {
                // Without a nodeId from the body step the continuation loop is skipped and the session ends.
                if (nodeId.element == "")
                    break
                whileSelectMessages(priority = EventPriority.MONITOR) {
                    "完成" {
                        stopLoop(keepContinueWriting, this, it)
                    }
                    default {
                        // Any message other than "完成" goes to sendForwardNovel with the shared
                        // title, text and node id.
                        sendForwardNovel(novelMsg, title, nodeId, this, it)
                    }
                    timeout(120_000) { FollowUpStopNotifier(this@Start, keepContinueWriting)() }
                }
            }
            inActMember.remove(sender.id)
        }
    }
}
