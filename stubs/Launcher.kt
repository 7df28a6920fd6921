// Starts the plug-in here with the stand-ins: the Caiyun stand-in, then mirai-console on run/, which
// loads the plug-in's jar from run/plugins/, then reads chat from standard input: "f <text>" is the
// friend saying text to the bot in private, "g <text>" the member saying it in the group.
package org.lanrilia.plugin.caiyun.stubs

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import kotlin.system.exitProcess
import kotlinx.coroutines.runBlocking
import net.mamoe.mirai.console.MiraiConsole
import net.mamoe.mirai.console.terminal.ConsoleTerminalSettings
import net.mamoe.mirai.console.terminal.MiraiConsoleImplementationTerminal
import net.mamoe.mirai.console.terminal.MiraiConsoleTerminalLoader
import net.mamoe.mirai.console.util.ConsoleExperimentalApi

/**
 * Points the plug-in's settings at the Caiyun stand-in, with uid as the saved user (null keeps the
 * one saved before), and starts mirai-console on root.
 */
@OptIn(ConsoleExperimentalApi::class)
fun startConsole(root: Path, address: String, uid: String?) {
    val settings = root.resolve("config/org.lanrilia.plugin.caiyun/CaiyunConfig.yml")
    val saved = if (Files.exists(settings)) Files.readAllLines(settings).filter { it.startsWith("uid:") } else listOf()
    Files.createDirectories(settings.parent)
    Files.write(settings, listOf("address: '$address'") + (uid?.let { listOf("uid: '$it'") } ?: saved))
    ConsoleTerminalSettings.noConsole = true
    MiraiConsoleTerminalLoader.startAsDaemon(MiraiConsoleImplementationTerminal(rootPath = root))
}

fun main() {
    startConsole(Paths.get("run").toAbsolutePath(), CaiyunServiceStub().address, null)
    println("Type \"f <text>\" to speak as the friend, \"g <text>\" as the group member.")
    generateSequence(::readLine).forEach { line ->
        when {
            line.startsWith("f ") -> QQStub.friendSays(line.substring(2))
            line.startsWith("g ") -> QQStub.memberSays(line.substring(2))
        }
    }
    MiraiConsole.shutdown()
    runBlocking { MiraiConsole.job.join() }
    exitProcess(0)
}
