package org.lanrilia.plugin.caiyun

import net.mamoe.mirai.console.data.AutoSavePluginConfig
import net.mamoe.mirai.console.data.value

/**
 * The plug-in's settings: the Caiyun service's address and the user that the last login saved.
 */
object CaiyunConfig : AutoSavePluginConfig("CaiyunConfig") {
    val address: String by value("")
    /**
     * Empty means no saved login; onEnable then skips the follow-up listener.
     */
    var uid: String by value("")
}
