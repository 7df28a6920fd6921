/*
 * Continues an existing story by sending the accumulated text, title and current node to
 * CaiyunApiService. It appends the returned content, posts the whole text as a forward message and
 * advances the shared node id. Returns false on every path.
 */
package org.lanrilia.plugin.caiyun.messageService

import kotlin.jvm.internal.Ref
import net.mamoe.mirai.event.events.GroupMessageEvent
import net.mamoe.mirai.message.data.PlainText
import net.mamoe.mirai.message.data.buildForwardMessage
import org.lanrilia.plugin.caiyun.api.CaiyunApiService
import org.lanrilia.plugin.caiyun.model.Novel
import org.lanrilia.plugin.caiyun.utils.CustomForwardMsgDisplay

suspend fun sendForwardNovel(
    novelMsg: Ref.ObjectRef<String>,
    title: Ref.ObjectRef<String>,
    nodeId: Ref.ObjectRef<String>,
    event: GroupMessageEvent,
    content: String
): Boolean {
    val msg = novelMsg.element
    val nid = CaiyunApiService.getNovelInfo(title.element, msg, false)
    val novel: Novel
    try {
        novel = CaiyunApiService.startWrite(title.element, msg, nodeId.element, nid)
    } catch (e: Exception) {
        // A failed write leaves novelMsg and nodeId unchanged, so a retry resends the same text
        // and node.
        event.subject.sendMessage("被玩坏了...这绝对不是我的错！绝对！")
        return false
    }
    novelMsg.element += novel.content
    event.subject.sendMessage(event.buildForwardMessage(displayStrategy = CustomForwardMsgDisplay) {
        add(event.sender, PlainText(novelMsg.element))
    })
    nodeId.element = novel.nodeId

    return false
}
