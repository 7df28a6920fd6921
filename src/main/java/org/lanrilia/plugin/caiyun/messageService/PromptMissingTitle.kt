/*
 * Replies that the body may be entered without a title; returns false.
 */
package org.lanrilia.plugin.caiyun.messageService

import net.mamoe.mirai.event.events.GroupMessageEvent

suspend fun promptMissingTitle(event: GroupMessageEvent): Boolean {
    event.subject.sendMessage("还没想好标题嘛？那直接输入正文也可以哦")
    return false
}
