// Stand-in for the Google AI client's GenerativeModel: streams answers from ModelServerStandIn.
package com.google.ai.client.generativeai

import com.google.ai.client.generativeai.internal.ModelServerStandIn
import com.google.ai.client.generativeai.internal.api.shared.TextPart
import com.google.ai.client.generativeai.internal.util.decodeToFlow
import com.google.ai.client.generativeai.type.GenerateContentResponse
import io.ktor.utils.io.ByteChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import com.google.ai.client.generativeai.internal.api.shared.GenerateContentResponse as ServerResponse

class GenerativeModel(val modelName: String, val apiKey: String) {
    private val json = Json { ignoreUnknownKeys = true }
    /**
     * The apiKey and modelName are never checked or sent; any values work.
     */
    private val server = ModelServerStandIn()

    fun generateContentStream(prompt: String): Flow<GenerateContentResponse> = channelFlow {
        val channel = ByteChannel(autoFlush = true)
        // The server writes while the events are read, so a reply larger than the channel's buffer does not stall.
        launch { server.streamGenerateContent(prompt, channel) }
        json.decodeToFlow<ServerResponse>(channel).collect { response ->
            val parts = response.candidates?.firstOrNull()?.content?.parts
            send(GenerateContentResponse(parts?.filterIsInstance<TextPart>()?.joinToString("") { it.text }))
        }
    }
}
