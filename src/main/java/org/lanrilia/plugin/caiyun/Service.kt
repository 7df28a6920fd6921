package org.lanrilia.plugin.caiyun

import kotlinx.coroutines.launch

/**
 * A part of the plug-in that runs main in a child coroutine of the plug-in's scope once started.
 */
abstract class Service {
    protected abstract suspend fun main(): Any?

    fun start() {
        // start returns at once; exceptions from main go to the plug-in's scope, not to the
        // caller.
        CaiyunPlugin.launch { main() }
    }
}
