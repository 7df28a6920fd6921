package org.lanrilia.plugin.caiyun

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.lanrilia.plugin.caiyun.Harness.member

/**
 * The plug-in enabled with a saved user: 续写 works without a new login.
 */
class FollowUpTest {
    companion object {
        /**
         * The saved uid makes onEnable start the follow-up listener with no login.
         */
        @JvmStatic
        @BeforeAll
        fun start() = Harness.start("console-follow-up", "u13800138000")
    }

    @Test
    fun `a story grows from its body until 完成`() {
        assertEquals(listOf("请输入标题"), member("续写"))
        assertEquals(listOf("请输入你想要续写的正文"), member("雨夜"))
        val body = member("她推开门，看见了灯光").single()
        // Each reply must begin with the whole story shown so far and add to it.
        assertTrue(body.startsWith("她推开门，看见了灯光") && body.length > 10, body)
        val forward = member("然后呢").single()
        assertTrue(forward.startsWith(body) && forward.length > body.length, forward)
        // A second 续写 during the session starts no new one: it is a message of this one.
        val again = member("续写").single()
        assertTrue(again.startsWith(forward) && again.length > forward.length, again)
        assertEquals(listOf("好"), member("完成"))
        // Expecting 0 replies means only the harness's 300 ms wait runs, and nothing may arrive in
        // it.
        assertEquals(listOf<String>(), member("然后呢", 0))
    }

    @Test
    fun `a body the service can't continue is a failed write`() {
        assertEquals(listOf("请输入标题"), member("续写"))
        assertEquals(listOf("请输入你想要续写的正文"), member("空白"))
        assertEquals(listOf("被玩坏了...这绝对不是我的错！绝对！"), member("……"))
        assertEquals(listOf("被玩坏了...这绝对不是我的错！绝对！"), member("然后呢"))
        assertEquals(listOf("好"), member("完成"))
    }
}
