package org.lanrilia.plugin.caiyun.messageService

import net.mamoe.mirai.event.events.GroupMessageEvent

/**
 * Fallback for when no body arrives in time. It returns false to end the wait.
 */
internal class FollowUpTimeoutHandler(private val event: GroupMessageEvent) : suspend () -> Boolean {
    /**
     * A timeout brings no message, so the reply goes through the event that started the wait.
     */
    override suspend fun invoke(): Boolean = promptEmptyBody(event)
}
