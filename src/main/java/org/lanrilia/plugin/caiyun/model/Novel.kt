package org.lanrilia.plugin.caiyun.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A continuation of a story and the node from which the next one continues.
 */
@Serializable
data class Novel(
    @SerialName("content") val content: String,
    @SerialName("nodeid") val nodeId: String,
)
