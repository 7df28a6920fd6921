// Stand-in for the QQ side, which can't be reached from here: one bot, one friend and one member
// of one group, as proxies that answer only what the plug-in and mirai's event path call. What
// they say to the bot is broadcast as mirai's own network does; what the bot sends is printed and
// kept in sent.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalEventMechanism::class, MiraiInternalApi::class)

package org.lanrilia.plugin.caiyun.stubs

import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import net.mamoe.mirai.Bot
import net.mamoe.mirai.contact.ContactOrBot
import net.mamoe.mirai.contact.Friend
import net.mamoe.mirai.contact.Group
import net.mamoe.mirai.contact.Member
import net.mamoe.mirai.contact.MemberPermission
import net.mamoe.mirai.contact.NormalMember
import net.mamoe.mirai.event.Event
import net.mamoe.mirai.event.events.FriendMessageEvent
import net.mamoe.mirai.event.events.GroupMessageEvent
import net.mamoe.mirai.internal.event.EventChannelToEventDispatcherAdapter
import net.mamoe.mirai.internal.event.InternalEventMechanism
import net.mamoe.mirai.message.data.ForwardMessage
import net.mamoe.mirai.message.data.Message
import net.mamoe.mirai.message.data.MessageChain
import net.mamoe.mirai.message.data.OnlineMessageSource
import net.mamoe.mirai.message.data.PlainText
import net.mamoe.mirai.message.data.plus
import net.mamoe.mirai.message.data.toMessageChain
import net.mamoe.mirai.utils.MiraiLogger
import net.mamoe.mirai.utils.MiraiInternalApi

object QQStub {
    /** The texts that the bot sent, in order; a forward message is kept as its nodes' texts. */
    val sent = CopyOnWriteArrayList<String>()

    private val scope = CoroutineScope(SupervisorJob() + Executors.newSingleThreadExecutor().asCoroutineDispatcher())
    private val logger = MiraiLogger.Factory.create(QQStub::class, "QQ")

    val bot: Bot = contact(10000, "bot")
    val friend: Friend = contact(20000, "friend")
    val group: Group = contact(30000, "group")
    val member: NormalMember = contact(40000, "member")

    /**
     * Any method not matched below throws UnsupportedOperationException, while mirai's contacts
     * implement it.
     */
    private inline fun <reified T> contact(id: Long, nick: String): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { proxy, method, args ->
            when (method.name) {
                "getId" -> id
                "getBot" -> bot
                "getNick", "getNameCard" -> nick
                "getGroup" -> group
                "getLogger" -> logger
                "getCoroutineContext" -> scope.coroutineContext
                "sendMessage" -> {
                    // Sending only prints and records the text and returns null, where mirai's
                    // contacts deliver the message and return a MessageReceipt.
                    val message = args[0]
                    val text = if (message is Message) textOf(message) else message.toString()
                    println("[bot to $nick] $text")
                    sent.add(text)
                    null
                }
                "equals" -> proxy === args[0]
                "hashCode" -> System.identityHashCode(proxy)
                "toString" -> "$nick($id)"
                else -> throw UnsupportedOperationException("${T::class.simpleName}.${method.name}")
            }
        } as T

    private fun textOf(message: Message): String {
        return (message as? ForwardMessage)?.nodeList?.joinToString("\n") { it.messageChain.contentToString() } ?: message.contentToString()
    }

    /** The friend says text to the bot in private. */
    fun friendSays(text: String) = broadcast(FriendMessageEvent(friend, chain(FriendSource(), text), time()))

    /** The member says text in the group. */
    fun memberSays(text: String) =
        broadcast(GroupMessageEvent(member.nick, MemberPermission.MEMBER, member, chain(GroupSource(), text), time()))

    private fun chain(source: OnlineMessageSource, text: String) = (source + PlainText(text)).toMessageChain()

    private fun time() = (System.currentTimeMillis() / 1000).toInt()

    private fun broadcast(event: Event) {
        scope.launch { EventChannelToEventDispatcherAdapter.instance.broadcastEventImpl(event) }
    }

    private class FriendSource : OnlineMessageSource.Incoming.FromFriend() {
        override val bot get() = QQStub.bot
        override val sender get() = friend
        override val subject get() = friend
        override val target: ContactOrBot get() = QQStub.bot
        /**
         * ids and internalIds are fixed at 0 for every message, while mirai gives each received
         * message the ids it came with.
         */
        override val ids = intArrayOf(0)
        override val internalIds = intArrayOf(0)
        override val time = time()
        /**
         * originalMessage throws here, while a mirai incoming source holds the chain as it was
         * received.
         */
        override val originalMessage: MessageChain get() = throw UnsupportedOperationException()
        override val isOriginalMessageInitialized get() = false
    }

    private class GroupSource : OnlineMessageSource.Incoming.FromGroup() {
        override val bot get() = QQStub.bot
        override val sender: Member get() = member
        override val ids = intArrayOf(0)
        override val internalIds = intArrayOf(0)
        override val time = time()
        override val originalMessage: MessageChain get() = throw UnsupportedOperationException()
        override val isOriginalMessageInitialized get() = false
    }
}
