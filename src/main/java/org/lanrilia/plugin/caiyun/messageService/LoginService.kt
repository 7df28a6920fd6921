package org.lanrilia.plugin.caiyun.messageService

import kotlinx.serialization.ExperimentalSerializationApi
import net.mamoe.mirai.event.GlobalEventChannel
import net.mamoe.mirai.event.subscribeFriendMessages
import org.lanrilia.plugin.caiyun.Service

/**
 * 登录命令处理类
 */
@ExperimentalSerializationApi
object LoginService : Service() {

    /**
     * Every friend message on the global channel is handed to LoginServiceSubscriber; group messages
     * never reach it.
     */
    override suspend fun main() = GlobalEventChannel.subscribeFriendMessages { LoginServiceSubscriber(this) }
}
