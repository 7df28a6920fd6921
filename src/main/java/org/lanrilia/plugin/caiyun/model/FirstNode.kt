/*
 * Reads the JSON key "firstnode" into firstNode, keeping its value as an undecoded JsonElement.
 */
package org.lanrilia.plugin.caiyun.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class FirstNode(
    @SerialName("firstnode") val firstNode: JsonElement,
)
