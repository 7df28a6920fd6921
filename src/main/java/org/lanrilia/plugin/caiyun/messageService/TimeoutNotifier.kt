/*
 * Sends a general timeout notice to the friend's chat and returns false, ending the wait.
 */
package org.lanrilia.plugin.caiyun.messageService

import net.mamoe.mirai.event.events.FriendMessageEvent

class TimeoutNotifier(private val event: FriendMessageEvent): suspend () -> Boolean {
    override suspend fun invoke(): Boolean {
        event.subject.sendMessage("超时")
        return false
    }
}
