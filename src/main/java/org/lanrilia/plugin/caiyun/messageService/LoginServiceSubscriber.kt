package org.lanrilia.plugin.caiyun.messageService

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.coroutineScope
import net.mamoe.mirai.event.EventPriority
import net.mamoe.mirai.event.Listener
import net.mamoe.mirai.event.MessageSubscribersBuilder
import net.mamoe.mirai.event.events.FriendMessageEvent
import net.mamoe.mirai.event.whileSelectMessages

object LoginServiceSubscriber {
    operator fun invoke(
        builder: MessageSubscribersBuilder<FriendMessageEvent, Listener<FriendMessageEvent>, Unit, Unit>,
    ): Listener<FriendMessageEvent> = with(builder) {
        "#登录" Login@{
            // These are Refs so the listeners can hand the code id and the number back to this
            // block.
            val codeId = Ref.ObjectRef<String?>()
            val phoneNumber = Ref.LongRef()
            subject.sendMessage("请在2分钟内输入你的手机号")

            // Keep listening until a valid phone number has been received
            coroutineScope {
                // coroutineScope returns only after the phone loop and all it launched have ended,
                // so codeId is read after that.
                whileSelectMessagesLoop(EventPriority.MONITOR, this@Login, true, phoneNumber, codeId, this@Login,
                    { event, message, number, id -> PhoneNumberListener(number, id)(event, message) },
                    { TimeoutNotifier(it)() })
            }

            // codeId is still null if no code id came back, so the command stops
            // before asking for a code.
            if (codeId.element == null) return@Login

            subject.sendMessage("请在5分钟内输入你所收到的验证码")

            // Keep listening until a verification code has been received
            whileSelectMessages {
                default(CodeListener(codeId, phoneNumber))
                // 300_000 ms is the 5 minutes promised above.
                timeout(300_000, CodeTimeoutNotifier(this@Login))
            }
        }
    }
}
