package org.lanrilia.plugin.caiyun.messageService

import net.mamoe.mirai.event.EventPriority
import net.mamoe.mirai.event.Listener
import net.mamoe.mirai.event.MessageSubscribersBuilder
import net.mamoe.mirai.event.events.GroupMessageEvent
import net.mamoe.mirai.event.whileSelectMessages
import org.lanrilia.plugin.caiyun.utils.inActMember

/**
 * Builds the "续写" group-chat command from a subscriber builder; applied by invoking this object on
 * a MessageSubscribersBuilder.
 */
internal object FollowUpListenerSubscriber : (MessageSubscribersBuilder<GroupMessageEvent, Listener<GroupMessageEvent>, Unit, Unit>) -> Listener<GroupMessageEvent> {
    override fun invoke(subscribe: MessageSubscribersBuilder<GroupMessageEvent, Listener<GroupMessageEvent>, Unit, Unit>): Listener<GroupMessageEvent> = with(subscribe) {
        "续写" Start@{
            // A sender already in inActMember is mid-session, so a second "续写" from them is
            // ignored.
            if (inActMember.contains(sender.id)) return@Start
            inActMember.add(sender.id)
            var nodeId = ""
            var novelMsg = ""
            subject.sendMessage("请输入标题")
            var title = ""
            whileSelectMessages(priority = EventPriority.MONITOR) {
                default {
                    title = it
                    false
                }
            }
            whileSelectMessages(priority = EventPriority.MONITOR) {
                //等待获取正文，nodeId
                default {
                    novelMsg = it
                    // nodeId is the first titlesMap key whose value equals the text just sent, or
                    // empty when none matches.
                    nodeId = titlesMap.filterValues { value -> value == novelMsg }.keys.firstOrNull() ?: ""
                    aprv(
                        sender.id,
                        AutoUploadService.username,
                        "felix",
                        "zh",
                        "$title\n$novelMsg"
                    )
                    false
                }
            }

            var keepContinueWriting = true
            while (keepContinueWriting) {
                // Without a matched nodeId the continuation loop is skipped and the session ends.
                if (nodeId == "")
                    break
                whileSelectMessages(priority = EventPriority.MONITOR) {
                    "完成" {
                        keepContinueWriting = false
                        // Returning false stops each selection after one message, so the outer
                        // loop waits again per message until "完成".
                        false
                    }
                    default {
                        // Replies accumulate, so each aprv call sends the whole text so far.
                        novelMsg += it
                        aprv(
                            sender.id,
                            AutoUploadService.username,
                            "felix",
                            "zh",
                            novelMsg,
                            nodeId
                        )
                        false
                    }
                }
            }
            // Frees the sender for a new session; this line is skipped if any step above throws.
            inActMember.remove(sender.id)
        }
    }
}
