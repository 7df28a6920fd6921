// Stand-in for the Caiyun novel service, which can't be reached from here: an HTTP server on
// 127.0.0.1 that speaks the plug-in's protocol (JSON over POST, every answer {status, msg, data}).
// Codes are printed as "SMS to <phone>: <code>", and only 11-digit numbers from 1 get one; its
// writer continues a story from the last words it was sent. It keeps no accounts: the novel calls
// take the uid that they name.
package org.lanrilia.plugin.caiyun.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlin.random.Random
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class CaiyunServiceStub(port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val codes = ConcurrentHashMap<String, String>()

    /** The codes sent, newest last. */
    val sms = CopyOnWriteArrayList<String>()
    private val novels = AtomicInteger()
    private val nodes = AtomicInteger()

    val address: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        answer("/user/verification") { request ->
            if (!request.text("phone").matches(Regex("1\\d{10}"))) return@answer refuse("手机号格式不正确")
            val codeId = UUID.randomUUID().toString()
            val code = Random.nextInt(100_000, 1_000_000).toString()
            codes[codeId] = "${request.text("phone")}:$code"
            sms.add(code)
            println("SMS to ${request.text("phone")}: $code")
            ok("验证码已发送", buildJsonObject { put("codeid", codeId) })
        }
        answer("/user/login") { request ->
            val codeId = request.text("codeid")
            if (codes[codeId] != "${request.text("phone")}:${request.text("code")}") {
                refuse("验证码错误")
            } else {
                codes.remove(codeId)
                ok("欢迎回来", buildJsonObject { put("uid", "u" + request.text("phone")) })
            }
        }
        answer("/novel/save") {
            val novelId = "n" + novels.incrementAndGet()
            ok("已保存", buildJsonObject {
                put("firstnode", buildJsonObject {
                    put("nid", novelId)
                    put("nodeid", "$novelId-" + nodes.incrementAndGet())
                })
            })
        }
        answer("/novel/write") { request ->
            val words = Regex("[\\p{L}\\p{N}]+").findAll(request.text("text")).map { it.value }.toList()
            if (words.isEmpty()) {
                refuse("没有可以续写的内容")
            } else {
                ok("续写成功", buildJsonObject {
                    put("nodeid", request.text("nid") + "-" + nodes.incrementAndGet())
                    put("content", "……说到${words.last()}，${words.first()}又一次浮现在眼前。")
                })
            }
        }
        server.start()
    }

    private fun answer(path: String, handler: (JsonObject) -> JsonObject) {
        server.createContext(path) { exchange: HttpExchange ->
            val request = Json.parseToJsonElement(exchange.requestBody.readBytes().decodeToString()).jsonObject
            val body = handler(request).toString().encodeToByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
    }

    private fun JsonObject.text(key: String): String = getValue(key).jsonPrimitive.content

    private fun ok(msg: String, data: JsonElement) = buildJsonObject {
        put("status", "ok")
        put("msg", msg)
        put("data", data)
    }

    private fun refuse(msg: String) = buildJsonObject {
        put("status", "fail")
        put("msg", msg)
        put("data", buildJsonObject {})
    }
}
