/*
 * Starts a story from the message text by fetching two values from CaiyunApiService and writing
 * with them. It then replaces the shared text with the message plus the result and stores the
 * returned node id; always returns false.
 */
package org.lanrilia.plugin.caiyun.messageService

import kotlin.jvm.internal.Ref
import net.mamoe.mirai.event.events.GroupMessageEvent
import org.lanrilia.plugin.caiyun.api.CaiyunApiService
import org.lanrilia.plugin.caiyun.model.Novel

suspend fun writeNovel(
    nodeId: Ref.ObjectRef<String>,
    title: Ref.ObjectRef<String>,
    novelMsg: Ref.ObjectRef<String>,
    event: GroupMessageEvent,
    content: String
): Boolean {
    val msg = event.message.contentToString()
    nodeId.element = CaiyunApiService.getNovelInfo(title.element, msg, true)
    val nid = CaiyunApiService.getNovelInfo(title.element, msg, false)
    val novel: Novel
    try {
        novel = CaiyunApiService.startWrite(title.element, msg, nodeId.element, nid)
    } catch (e: Exception) {
        event.subject.sendMessage("被玩坏了...这绝对不是我的错！绝对！")
        return false
    }
    // This is an assignment, not an append, so any earlier story held in novelMsg is discarded.
    novelMsg.element = msg + novel.content
    event.subject.sendMessage(novelMsg.element)
    nodeId.element = novel.nodeId
    return false
}
