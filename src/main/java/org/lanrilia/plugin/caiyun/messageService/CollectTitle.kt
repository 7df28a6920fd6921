/*
 * Stores the message text into the shared title holder, prompts for the body, and returns false.
 */
package org.lanrilia.plugin.caiyun.messageService

import kotlin.jvm.internal.Ref
import net.mamoe.mirai.event.events.GroupMessageEvent

suspend fun collectTitle(title: Ref.ObjectRef<String>, event: GroupMessageEvent, content: String): Boolean {
    title.element = event.message.contentToString()
    event.subject.sendMessage("请输入你想要续写的正文")
    return false
}
