/*
 * Replies that continuation needs a body first, then returns false.
 */
package org.lanrilia.plugin.caiyun.messageService

import net.mamoe.mirai.event.events.GroupMessageEvent

suspend fun promptEmptyBody(event: GroupMessageEvent): Boolean {
    event.subject.sendMessage("正文没想好的话不能续写哦，等你想好了再叫我吧")
    return false
}
