package com.google.ai.client.generativeai.internal.util

import io.ktor.utils.io.ByteChannel
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.close
import io.ktor.utils.io.readUTF8Line
import io.ktor.utils.io.writeFully
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

const val SSE_SEPARATOR = "\r\n\r\n"

/** Reads the channel one line at a time, executing [block] on each non-empty line until the channel closes. */
suspend fun ByteReadChannel.onEachLine(block: suspend (line: String) -> Unit) {
    // An already closed channel returns without calling block at all.
    if (isClosedForRead) return
    awaitContent()

    var line = readUTF8Line()

    while (true) {
        // Blank lines, such as SSE event separators, and the null read at end of stream never
        // reach block.
        if (!line.isNullOrEmpty()) block(line)

        if (isClosedForRead) break
        awaitContent()

        line = readUTF8Line()
    }
}

/**
 * Decode a JSON stream into a [Flow] of T, using this [Json] instance.
 *
 * **Note:** this method only supports JSON in the Server Side Events format.
 *
 * @receiver [Json] instance to use for parsing
 * @param channel The [ByteReadChannel] to read the JSON stream from
 * @return The [Flow] of model [T], as parsed from [channel]
 */
@PublishedApi
internal inline fun <reified T> Json.decodeToFlow(channel: ByteReadChannel): Flow<T> {
    return channelFlow {
        channel.onEachLine { line ->
            // Only SSE data lines carry a JSON payload.
            if (line.startsWith("data:")) {
                // A data line whose payload does not parse as T throws, which ends the flow.
                val item = this@decodeToFlow.decodeFromString<T>(line.removePrefix("data:"))
                send(item)
            }
        }
    }
}

/** Sends this byte array and closes the channel. */
internal suspend fun ByteChannel.send(bytes: ByteArray) {
    writeFully(bytes)
    // Closing after the write lets readers reach end of stream, so onEachLine stops once these
    // bytes are consumed.
    close()
}
