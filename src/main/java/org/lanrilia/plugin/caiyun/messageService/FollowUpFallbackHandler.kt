package org.lanrilia.plugin.caiyun.messageService

import kotlin.jvm.internal.Ref
import net.mamoe.mirai.event.events.GroupMessageEvent

/**
 * Default listener of the body step: the message is the body, written on by writeNovel.
 */
@Suppress("UNCHECKED_CAST")
internal class FollowUpFallbackHandler(
    private val nodeId: Ref.ObjectRef<*>,
    private val title: Ref.ObjectRef<*>,
    private val novelMsg: Ref.ObjectRef<*>,
) : suspend (GroupMessageEvent, String) -> Boolean {
    /**
     * These casts are unchecked: a Ref holding a non-String passes here and fails only where its
     * element is read as a String.
     */
    override suspend fun invoke(event: GroupMessageEvent, message: String): Boolean = writeNovel(
        nodeId as Ref.ObjectRef<String>,
        title as Ref.ObjectRef<String>,
        novelMsg as Ref.ObjectRef<String>,
        event,
        message
    )
}
