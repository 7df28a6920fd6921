/*
 * Acknowledges in the group, sets the shared keepLoop holder to false, and returns false.
 */
package org.lanrilia.plugin.caiyun.messageService

import kotlin.jvm.internal.Ref
import net.mamoe.mirai.event.events.GroupMessageEvent

suspend fun stopLoop(keepLoop: Ref.BooleanRef, event: GroupMessageEvent, content: String): Boolean {
    event.subject.sendMessage("好")
    keepLoop.element = false
    return false
}
