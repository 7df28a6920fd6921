/*
 * Checks a friend's reply as a verification code and, when it is all digits, logs in through
 * CaiyunApiService and relays the answer.
 */
package org.lanrilia.plugin.caiyun.messageService

import kotlin.jvm.internal.Ref
import net.mamoe.mirai.event.events.FriendMessageEvent
import org.lanrilia.plugin.caiyun.api.CaiyunApiService
import org.lanrilia.plugin.caiyun.utils.onEnable

class CodeListener(
    private val codeId: Ref.ObjectRef<String?>,
    private val phoneNumber: Ref.LongRef
) : suspend (FriendMessageEvent, String) -> Boolean {
    override suspend fun invoke(event: FriendMessageEvent, message: String): Boolean {
        // Any non-digit, as in "12a456", sends the prompt and returns true, so another reply is
        // awaited.
        if (event.message.contentToString().contains("\\D".toRegex())) {
            event.subject.sendMessage("请输入正确的验证码")
            return true
        }
        // codeId must already hold the id from the verification request; the !! throws when it is
        // still null.
        val reply: String = CaiyunApiService.loginFromCode(codeId.element!!,
            event.message.contentToString().toInt(), phoneNumber.element)
        event.subject.sendMessage(reply)
        // Returning false ends the exchange once the login reply has been sent.
        if(!onEnable) FollowUpListener.start()
        return false
    }
}
