/*
 * Sends every call as a JSON body by POST to the configured address plus a path, and unwraps the
 * reply's data once its status is ok. A successful login stores the returned uid in the settings,
 * and both novel calls send that uid. /novel/save gives the ids of a story's first node.
 * /novel/write takes those ids and gives a continuation and the node to continue from next.
 */
package org.lanrilia.plugin.caiyun.api

import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import kotlinx.coroutines.future.await
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.lanrilia.plugin.caiyun.CaiyunConfig
import org.lanrilia.plugin.caiyun.model.CaiyunStatus
import org.lanrilia.plugin.caiyun.model.Data
import org.lanrilia.plugin.caiyun.model.FirstNode
import org.lanrilia.plugin.caiyun.model.Json
import org.lanrilia.plugin.caiyun.model.Novel

/**
 * The Caiyun service's client: JSON over HTTP POST to the address in the settings.
 */
object CaiyunApiService {
    private val client = HttpClient.newHttpClient()

    private suspend fun post(path: String, body: JsonObject): String {
        // The address is read from the settings at each call, and the path is appended to it as
        // is.
        val request = HttpRequest.newBuilder(URI(CaiyunConfig.address + path))
            .header("Content-Type", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
            .build()
        // Awaiting the future suspends the coroutine rather than blocking a thread; only the
        // response body is passed on, for data() or the caller to judge.
        return client.sendAsync(request, HttpResponse.BodyHandlers.ofString()).await().body()
    }

    /**
     * The "data" of an answer; a status other than "ok" is thrown with its msg.
     */
    private fun data(answer: String): JsonElement {
        val status = Json.decodeFromString<CaiyunStatus>(answer)
        if (status.status != "ok") throw IllegalStateException(status.message)
        // The answer is decoded a second time to take its data, and only after the status proved
        // ok.
        return Json.decodeFromString<Data>(answer).data
    }

    /**
     * Map.getValue throws NoSuchElementException when the key is absent, so a reply without the
     * expected field fails here.
     */
    private fun JsonElement.text(key: String): String = jsonObject.getValue(key).jsonPrimitive.content

    suspend fun sendVerification(phoneNumber: Long): String =
        data(post("/user/verification", buildJsonObject { put("phone", phoneNumber) })).text("codeid")

    suspend fun loginFromCode(codeId: String, code: Int, phoneNumber: Long): String {
        val answer = post("/user/login", buildJsonObject {
            put("codeid", codeId)
            put("code", code)
            put("phone", phoneNumber)
        })
        val status = Json.decodeFromString<CaiyunStatus>(answer)
        // Unlike data(), a fail status does not throw here: it comes back as text such as
        // "登录fail:验证码错误", and the saved uid is left unchanged.
        if (status.status == "ok") CaiyunConfig.uid = data(answer).text("uid")
        return "登录${status.status}:${status.message}"
    }

    suspend fun getNovelInfo(title: String, text: String, nodeId: Boolean): String {
        val answer = post("/novel/save", buildJsonObject {
            put("uid", CaiyunConfig.uid)
            put("title", title)
            put("text", text)
        })
        val firstNode = Json.decodeFromJsonElement<FirstNode>(data(answer)).firstNode
        // Each call returns only one of the first node's two ids, chosen by nodeId.
        return firstNode.text(if (nodeId) "nodeid" else "nid")
    }

    suspend fun startWrite(title: String, text: String, nodeId: String, novelId: String): Novel {
        val answer = post("/novel/write", buildJsonObject {
            put("uid", CaiyunConfig.uid)
            put("title", title)
            put("text", text)
            put("nid", novelId)
            put("nodeid", nodeId)
        })
        return Json.decodeFromJsonElement<Novel>(data(answer))
    }
}
