/*
 * Wraps a JSON "data" field, keeping its contents undecoded as a JsonElement.
 */
package org.lanrilia.plugin.caiyun.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class Data(
    val data: JsonElement,
)
