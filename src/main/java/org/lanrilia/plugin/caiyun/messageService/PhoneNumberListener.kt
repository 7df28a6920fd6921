/*
 * Takes a friend's reply as a phone number and requests a verification code for it through
 * CaiyunApiService, keeping the number and the returned code id in the Ref holders.
 */
package org.lanrilia.plugin.caiyun.messageService

import kotlin.jvm.internal.Ref
import net.mamoe.mirai.event.events.FriendMessageEvent
import org.lanrilia.plugin.caiyun.api.CaiyunApiService

class PhoneNumberListener(
    private val phoneNumber: Ref.LongRef,
    private val codeId: Ref.ObjectRef<String?>
) : suspend (FriendMessageEvent, String) -> Boolean {
    override suspend fun invoke(event: FriendMessageEvent, message: String): Boolean {
        if (event.message.contentToString().contains("\\D".toRegex())) {
            event.subject.sendMessage("请输入正确的手机号")
            return true
        }
        // This is stored before the request, so it stays set even when sending fails.
        phoneNumber.element = event.message.contentToString().toLong()
        try {
            codeId.element = CaiyunApiService.sendVerification(phoneNumber.element)
        } catch (e: Exception) {
            // The error text is sent, or the exception's string form when it has no message;
            // returning true asks for another number.
            event.subject.sendMessage(e.message ?: e.toString())
            return true
        }
        return false
    }
}
