package org.lanrilia.plugin.caiyun

import java.nio.file.Paths
import net.mamoe.mirai.console.plugin.PluginManager
import org.lanrilia.plugin.caiyun.stubs.CaiyunServiceStub
import org.lanrilia.plugin.caiyun.stubs.QQStub
import org.lanrilia.plugin.caiyun.stubs.startConsole

/**
 * Starts mirai-console under target/ with the Caiyun stand-in and enables the plug-in, as the
 * console does with its jar; then speaks through the QQ stand-in.
 */
object Harness {
    val caiyun = CaiyunServiceStub()

    fun start(name: String, uid: String) {
        startConsole(Paths.get("target", name).toAbsolutePath(), caiyun.address, uid)
        PluginManager.loadPlugin(CaiyunPlugin)
        PluginManager.enablePlugin(CaiyunPlugin)
    }

    fun friend(text: String, replies: Int = 1) = say({ QQStub.friendSays(text) }, replies)

    fun member(text: String, replies: Int = 1) = say({ QQStub.memberSays(text) }, replies)

    /**
     * The bot's answers to one message: waits for the expected number, then a little longer for any
     * that should not come.
     */
    private fun say(send: () -> Unit, replies: Int): List<String> {
        // Only texts sent after this point are returned.
        val before = QQStub.sent.size
        send()
        val deadline = System.currentTimeMillis() + 10_000
        // Polls every 20 ms for up to 10 s. On timeout it returns what did arrive, so the
        // assertion shows the shortfall.
        while (QQStub.sent.size < before + replies && System.currentTimeMillis() < deadline) Thread.sleep(20)
        Thread.sleep(300)
        return QQStub.sent.drop(before)
    }
}
