/*
 * Decodes a model entry whose JSON keys "mid" and "name" become modelId and modelName.
 */
package org.lanrilia.plugin.caiyun.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable data class ModelInfo(
    @SerialName("mid") val modelId: String,
    @SerialName("name") val modelName: String
)
