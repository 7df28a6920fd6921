package org.lanrilia.plugin.caiyun.utils

import java.util.concurrent.ConcurrentHashMap
import net.mamoe.mirai.message.data.ForwardMessage

/**
 * The ids of the members who are in a 续写 session.
 */
val inActMember: MutableSet<Long> = ConcurrentHashMap.newKeySet()

/**
 * True once onEnable has started the follow-up listener for a saved user.
 */
var onEnable = false

/**
 * How the forward message of a story is shown.
 */
object CustomForwardMsgDisplay : ForwardMessage.DisplayStrategy
