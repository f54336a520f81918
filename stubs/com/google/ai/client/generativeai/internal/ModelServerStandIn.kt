// Stand-in for the Gemini model server: answers a prompt as a server-sent-events byte stream.
package com.google.ai.client.generativeai.internal

import com.google.ai.client.generativeai.internal.api.shared.Candidate
import com.google.ai.client.generativeai.internal.api.shared.Content
import com.google.ai.client.generativeai.internal.api.shared.GenerateContentResponse
import com.google.ai.client.generativeai.internal.api.shared.TextPart
import com.google.ai.client.generativeai.internal.util.SSE_SEPARATOR
import com.google.ai.client.generativeai.internal.util.send
import io.ktor.utils.io.ByteChannel
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

internal class ModelServerStandIn {
    /** Writes the reply to [prompt] into [channel], one `data:` event per chunk, then closes it. */
    suspend fun streamGenerateContent(prompt: String, channel: ByteChannel) {
        val chunks = reply(prompt)
        val events = chunks.mapIndexed { index, chunk ->
            val response = GenerateContentResponse(
                candidates = listOf(
                    Candidate(
                        content = Content(role = "model", parts = listOf(TextPart(chunk))),
                        finishReason = if (index == chunks.lastIndex) "STOP" else null
                    )
                )
            )
            "data: " + Json.encodeToString(response) + SSE_SEPARATOR
        }
        // All events go out in one write, so they arrive together, not spread out as the real
        // server streams them.
        channel.send(events.joinToString("").encodeToByteArray())
    }

    /** Builds the answer from the prompt's words, in a few chunks. */
    private fun reply(prompt: String): List<String> {
        // No model runs: the reply is always three chunks built from the prompt text.
        val text = prompt.trim()
        val words = text.split(Regex("\\s+")).filter { it.isNotEmpty() }
        val letters = text.count { it.isLetterOrDigit() }
        return listOf(
            "You asked: \"$text\".",
            " That is ${words.size} words and $letters letters.",
            " Loud and clear: ${text.uppercase()}!"
        )
    }
}
