/*
 * Runs a simple chat with a generative model. Each sent prompt is appended to an in-memory list,
 * followed by an answer entry that grows as streamed chunks arrive. The model and the list are
 * remembered across recompositions but not saved, so leaving the screen discards the conversation.
 * Streaming runs in a coroutine scope tied to the composable. Stream errors go to a single red
 * line rather than into the list.
 */
package com.rentemex.buttonsmasher

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.ai.client.generativeai.GenerativeModel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

@Composable
fun ButtonAiScreen(onBackClick: () -> Unit) {
    // Created once while the screen stays in composition and reused for every prompt.
    val generativeModel = remember {
        GenerativeModel(modelName = "gemini-1.5-flash", apiKey = BuildConfig.GEMINI_API_KEY)
    }
    // Coroutines launched in this scope are cancelled when the screen leaves composition, which
    // stops any answer still streaming.
    val coroutineScope = rememberCoroutineScope()
    var prompt by remember { mutableStateOf("") }
    // Prompts and answers in order, each already prefixed with its speaker.
    val messages = remember { mutableStateListOf<String>() }
    var errorMessage by remember { mutableStateOf<String?>(null) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // White text relies on the dark background of the app's theme.
        Text(text = "Button AI", color = Color.White, fontSize = 32.sp)

        Spacer(modifier = Modifier.height(height = 16.dp))

        // weight(1f) gives the list whatever height the title, error line, field and buttons
        // leave, so the list scrolls instead of pushing them off screen.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            items(messages) { message ->
                Text(text = message, color = Color.White)
            }
        }

        // Only the latest stream error is kept, and the next send clears it.
        errorMessage?.let { Text(text = it, color = Color.Red) }

        OutlinedTextField(
            value = prompt,
            onValueChange = { prompt = it },
            label = { Text("Ask Button AI") },
            modifier = Modifier.fillMaxWidth()
        )

        Spacer(modifier = Modifier.height(height = 8.dp))

        Button(
            onClick = {
                val question = prompt
                // A blank prompt sends nothing.
                if (question.isNotBlank()) {
                    // The field is cleared before the request starts; question keeps the text that
                    // was sent.
                    prompt = ""
                    errorMessage = null
                    messages.add("You: $question")
                    // The answer's index is kept, so a second prompt sent while this one streams
                    // does not receive its chunks.
                    val answerIndex = messages.size
                    // The answer entry starts as the bare prefix, so it shows at once, before the
                    // first chunk arrives.
                    messages.add("Button AI: ")
                    coroutineScope.launch {
                        // Each chunk's text is appended to the answer entry, and a chunk with null
                        // text adds nothing. For example, chunks "Hel" and "lo" give "Button AI:
                        // Hello". On an error, catch sets errorMessage and ends the stream,
                        // keeping whatever part of the answer had arrived.
                        generativeModel.generateContentStream(question)
                            .catch { e -> errorMessage = "Error: ${e.message}" }
                            .collect { response ->
                                messages[answerIndex] = messages[answerIndex] + response.text.orEmpty()
                            }
                    }
                }
            },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color.Blue,
                contentColor = Color.White
            )
        ) {
            Text("Send")
        }

        Spacer(modifier = Modifier.height(height = 8.dp))

        Button(
            onClick = onBackClick,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color.Blue,
                contentColor = Color.White
            )
        ) {
            Text("Main Menu")
        }
    }
}
