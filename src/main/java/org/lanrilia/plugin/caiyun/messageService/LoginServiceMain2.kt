package org.lanrilia.plugin.caiyun.messageService

import net.mamoe.mirai.event.Listener
import net.mamoe.mirai.event.MessageSubscribersBuilder
import net.mamoe.mirai.event.events.FriendMessageEvent
import net.mamoe.mirai.event.whileSelectMessages
import net.mamoe.mirai.message.data.content

object LoginServiceMain2 {
    operator fun invoke(
        builder: MessageSubscribersBuilder<FriendMessageEvent, Listener<FriendMessageEvent>, Unit, Unit>,
    ): Listener<FriendMessageEvent> = with(builder) {
        "#登录" Login@{
            var codeId = ""
            var phoneNumber = 0L
            subject.sendMessage("请在2分钟内输入你的手机号")

            // Keep listening until a valid phone number has been received
            whileSelectMessages {
                always {
                    var addTime = 0
                    // The pattern is anchored and requires exactly 11 digits, so the whole message
                    // must be digits and toLong cannot fail or overflow.
                    if (message.content.contains(Regex("^[0-9]{11}\$"))) {
                        phoneNumber = message.content.toLong()
                        subject.sendMessage("请输入收到的验证码")
                        loginByCaiyunPhoneNumber(phoneNumber) {
                            codeId = it
                        }
                        // Returning false ends the listening loop; returning true keeps waiting
                        // for another message.
                        false
                    } else {
                        subject.sendMessage("请重新输入(剩余${3 - addTime}次)")
                        addTime++
                        true
                    }
                }
            }

            // codeId is still empty if the login callback never supplied one, so the command stops
            // before asking for a code.
            if (codeId == "") return@Login

            subject.sendMessage("请在5分钟内输入你所收到的验证码")

            // Keep listening until a verification code has been received
            whileSelectMessages {
                always {
                    var addTime = 0
                    // This pattern is not anchored, so any message containing six consecutive
                    // digits is accepted.
                    if (message.content.contains(Regex("[0-9]{6}"))) {
                        val caiyunData = loginByPhoneNumberTest(codeId, phoneNumber) { status, caiyunData ->
                            when (status) {
                                "ok" -> qqId2Token[sender.id] = caiyunData.token
                            }
                        }

                        subject.sendMessage("登录${caiyunData.status}:${caiyunData.message}")
                        // The loop ends after one attempt whatever the status; a token is stored
                        // only when the status is "ok".
                        return@always false
                    }
                    subject.sendMessage("请重新输入(剩余${3 - addTime}次)")
                    addTime++
                    true
                }
            }
        }
    }
}
