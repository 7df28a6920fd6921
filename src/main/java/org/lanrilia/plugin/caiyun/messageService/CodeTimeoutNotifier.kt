/*
 * Tells the friend that no input arrived in time and returns false, so the waiting ends.
 */
package org.lanrilia.plugin.caiyun.messageService

import net.mamoe.mirai.event.events.FriendMessageEvent

class CodeTimeoutNotifier(private val event: FriendMessageEvent): suspend () -> Boolean {
    override suspend fun invoke(): Boolean {
        event.subject.sendMessage("超时未输入")
        return false
    }
}
