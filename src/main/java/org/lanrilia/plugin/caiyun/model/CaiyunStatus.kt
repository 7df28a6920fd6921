/*
 * Serializable reply holding a status string and a message read from the "msg" key.
 */
package org.lanrilia.plugin.caiyun.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CaiyunStatus(
    @SerialName("status")
    val status: String,
    @SerialName("msg")
    val message: String,
)
