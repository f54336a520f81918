/*
 * Searches players by name. On Search it reads every document of the Firestore users collection,
 * then filters and formats them on the device. The matching lines fill a LazyColumn, and a message
 * line reports a blank query or no matches. Results and message change only when a read succeeds
 * or the query is blank.
 */
package com.rentemex.buttonsmasher

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.firebase.firestore.FirebaseFirestore

/**
 * Reads the whole users collection and keeps the names containing the typed text, ignoring case.
 */
@Composable
fun SearchScreen(onBackClick: () -> Unit) {
    var query by remember { mutableStateOf("") }
    var results by remember { mutableStateOf<List<String>>(emptyList()) }
    var message by remember { mutableStateOf<String?>(null) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = "Search Characters", style = MaterialTheme.typography.headlineMedium)
        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            label = { Text("Player name") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        Button(onClick = {
            val text = query
            if (text.isBlank()) {
                results = emptyList()
                message = "Enter a name to search."
            } else {
                // The whole collection is downloaded on each search and matched locally, so "ac"
                // keeps both "Ace" and "Jack". A failed read leaves the old results and message as
                // they were.
                FirebaseFirestore.getInstance().collection("users").get()
                    .addOnSuccessListener { snapshot ->
                        val found = snapshot.documents
                            .filter { it.getString("username")?.contains(text, ignoreCase = true) == true }
                            .map { "${it.getString("username")} - ${it.getLong("xp") ?: 0} XP" }
                        results = found
                        message = if (found.isEmpty()) "No players found." else null
                    }
            }
        }) {
            Text("Search")
        }
        message?.let { Text(it) }
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            items(results) { line ->
                Text(line)
            }
        }
        Button(onClick = onBackClick) {
            Text("Back")
        }
    }
}
