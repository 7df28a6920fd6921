/*
 * Shared JSON codec that tolerates unknown keys and lenient input, printing indented output.
 */
package org.lanrilia.plugin.caiyun.model

import kotlinx.serialization.json.Json

val Json = Json {
    prettyPrint = true
    ignoreUnknownKeys = true
    isLenient = true
    allowStructuredMapKeys = true
}
