package org.lanrilia.plugin.caiyun.messageService

import net.mamoe.mirai.event.GlobalEventChannel
import net.mamoe.mirai.event.subscribeGroupMessages
import org.lanrilia.plugin.caiyun.Service
import kotlinx.serialization.ExperimentalSerializationApi

@ExperimentalSerializationApi
object FollowUpListener : Service() {
    override suspend fun main() {
        // Subscribes FollowUpListenerSubscriber to group messages from every bot and group through the
        // global channel.
        GlobalEventChannel.subscribeGroupMessages(listeners = FollowUpListenerSubscriber)
    }
}
