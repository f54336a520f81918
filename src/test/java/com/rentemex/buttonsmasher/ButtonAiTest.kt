/*
 * Drives the Button AI chat screen and also checks the streaming parser of the generative AI
 * client directly. The UI test types into the one text field, presses Send and reads the
 * transcript lines. The other test feeds server-sent-event text to onEachLine and decodeToFlow,
 * and the parts helper collects the decoded parts along with the first error.
 */
package com.rentemex.buttonsmasher

import androidx.compose.ui.test.*
import com.google.ai.client.generativeai.internal.api.shared.Part
import com.google.ai.client.generativeai.internal.api.shared.TextPart
import com.google.ai.client.generativeai.internal.util.decodeToFlow
import com.google.ai.client.generativeai.internal.util.onEachLine
import io.ktor.utils.io.ByteReadChannel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
@OptIn(ExperimentalTestApi::class)
class ButtonAiTest {
    @Test
    fun promptGetsStreamedAnswerAndEmptyPromptSendsNothing() = runApp {
        onNodeWithContentDescription("More Options").performClick()
        onNodeWithText("Button AI").performClick()
        // Send with an empty field must add neither a "You:" line nor an answer.
        onNodeWithText("Send").performClick()
        idle()
        onNodeWithText("You:", substring = true).assertDoesNotExist()
        onNodeWithText("Button AI:", substring = true).assertDoesNotExist()
        onNode(hasSetTextAction()).performTextInput("smash it")
        onNodeWithText("Send").performClick()
        idle()
        onNodeWithText("You: smash it").assertExists()
        // The answer counts "smash it" as 2 words and 7 letters (5 + 2, the space not counted) and
        // repeats it in upper case.
        onNodeWithText("Button AI: You asked: \"smash it\". That is 2 words and 7 letters. Loud and clear: SMASH IT!")
            .assertExists()
    }

    private fun parts(sse: String) = runBlocking {
        val got = mutableListOf<Part>()
        var error: Throwable? = null
        // catch stores the error and ends the flow without rethrowing, so parts returns what was
        // decoded before a failure together with that failure.
        Json { ignoreUnknownKeys = true }.decodeToFlow<Part>(ByteReadChannel(sse)).catch { error = it }.collect { got += it }
        got to error
    }

    @Test
    fun streamLinesAndPartsFollowTheirRules() {
        val lines = mutableListOf<String>()
        // Empty lines are dropped whether they end in CRLF or a bare LF, leaving only a and b.
        runBlocking { ByteReadChannel("a\r\n\r\n\nb\r\n\r\n").onEachLine { lines += it } }
        assertEquals(listOf("a", "b"), lines)
        // not-data line skipped; text wins over inlineData
        assertEquals(listOf(TextPart("hi")) to null,
            parts("event: x\r\ndata: {\"text\":\"hi\",\"inlineData\":{\"mimeType\":\"m\",\"data\":\"d\"}}\r\n\r\n"))
        // A broken JSON payload ends the stream, so the valid event after it is never emitted and
        // nothing at all is collected.
        val (got, error) = parts("data: {oops\r\n\r\ndata: {\"text\":\"late\"}\r\n\r\n")
        assertTrue(got.isEmpty() && error is SerializationException)
        // An object with neither known key matches no Part shape and is refused.
        assertThrows(SerializationException::class.java) { Json.decodeFromString<Part>("{\"x\":1}") }
    }
}
