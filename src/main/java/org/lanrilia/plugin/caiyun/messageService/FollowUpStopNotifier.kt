package org.lanrilia.plugin.caiyun.messageService

import kotlin.jvm.internal.Ref
import net.mamoe.mirai.event.events.GroupMessageEvent

/**
 * Tells the group that the follow-up is over and stops the follow-up loop.
 */
internal class FollowUpStopNotifier(
    private val event: GroupMessageEvent,
    private val keepLoop: Ref.BooleanRef,
) {
    /**
     * Always answers false after clearing keepLoop, so the caller's loop stops after this message.
     */
    suspend operator fun invoke(): Boolean {
        // The farewell goes out before keepLoop is cleared, so if the send throws, the loop keeps
        // running.
        event.subject.sendMessage("不继续了？那我走了")
        this.keepLoop.element = false
        return false
    }
}
