/*
 * Reloads the settings, then starts the follow-up listener and sets the shared flag only when a
 * uid was saved; the login service is started in every case.
 */
package org.lanrilia.plugin.caiyun

import kotlinx.serialization.ExperimentalSerializationApi
import net.mamoe.mirai.console.plugin.jvm.JvmPluginDescription
import net.mamoe.mirai.console.plugin.jvm.KotlinPlugin
import org.lanrilia.plugin.caiyun.messageService.FollowUpListener
import org.lanrilia.plugin.caiyun.messageService.LoginService
import org.lanrilia.plugin.caiyun.utils.onEnable

@OptIn(ExperimentalSerializationApi::class)
object CaiyunPlugin : KotlinPlugin(JvmPluginDescription("org.lanrilia.plugin.caiyun", "1.0.0") { name("Caiyun") }) {
    override fun onEnable() {
        CaiyunConfig.reload()
        // A user saved by an earlier login can write stories at once.
        if (CaiyunConfig.uid != "") {
            FollowUpListener.start()
            // Inside this method, onEnable names the flag imported from utils, not the method
            // itself.
            onEnable = true
        }
        LoginService.start()
    }
}
