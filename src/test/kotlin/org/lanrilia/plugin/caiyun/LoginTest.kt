package org.lanrilia.plugin.caiyun

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.lanrilia.plugin.caiyun.Harness.friend
import org.lanrilia.plugin.caiyun.Harness.member

/**
 * The plug-in enabled with no saved user: 续写 waits for a login by phone and code.
 */
class LoginTest {
    companion object {
        @JvmStatic
        @BeforeAll
        fun start() = Harness.start("console-login", "")
    }

    @Test
    fun `a login by phone and code saves the user and opens 续写`() {
        // With no saved uid, 续写 gets no answer.
        assertEquals(listOf<String>(), member("续写", 0))
        assertEquals(listOf("请在2分钟内输入你的手机号"), friend("#登录"))
        assertEquals(listOf("请输入正确的手机号"), friend("1380013800a"))
        assertEquals(listOf("手机号格式不正确"), friend("138001380"))
        assertEquals(listOf("请在5分钟内输入你所收到的验证码"), friend("13800138000"))
        assertEquals(listOf("请输入正确的验证码"), friend("12a"))
        // The next 6-digit code after the one sent, 999999 wrapping to 100000.
        val wrong = ((Harness.caiyun.sms.last().toInt() - 99_999) % 900_000 + 100_000).toString()
        assertEquals(listOf("登录fail:验证码错误"), friend(wrong))
        // The refusal ends the login: the right code now is no answer to anything.
        assertEquals(listOf<String>(), friend(Harness.caiyun.sms.last(), 0))
        assertEquals("", CaiyunConfig.uid)

        friend("#登录")
        friend("13800138000")
        assertEquals(listOf("登录ok:欢迎回来"), friend(Harness.caiyun.sms.last()))
        assertEquals("u13800138000", CaiyunConfig.uid)
        assertEquals(listOf("请输入标题"), member("续写"))
    }
}
