/*
 * Shows a scrolling list of update log entries, loaded once from the Firestore "update_log"
 * collection with the newest date first, above a bottom button that calls the navigation callback.
 * UpdateLogScreen keeps the list in remembered state, and the query's success listener replaces
 * it, which recomposes the list. UpdateLogCard draws each entry. Until the query succeeds, or if
 * it fails, only the heading shows, because nothing else sets the list.
 */
package com.rentemex.buttonsmasher

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query

@Composable
fun UpdateLogScreen(onGoToMainMenu: () -> Unit) {
    // The list starts empty and survives recomposition, and assigning its value triggers a redraw.
    val updateLogItems = remember { mutableStateOf<List<UpdateLogItem>>(emptyList()) }

    // Fetch the update log from Firestore
    LaunchedEffect(Unit) {
        val db = FirebaseFirestore.getInstance()
        // toObjects maps each returned document to an UpdateLogItem in query order, so the list
        // keeps newest-first.
        db.collection("update_log")
            .orderBy("date", Query.Direction.DESCENDING)
            .get()
            .addOnSuccessListener { result ->
                updateLogItems.value = result.toObjects(UpdateLogItem::class.java)
            }
    }

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        bottomBar = {
            Button(
                onClick = onGoToMainMenu,
                modifier = Modifier.padding(16.dp)
            ) {
                Text("Back to Main Menu")
            }
        }
    ) { paddingValues ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The heading is its own lazy item, so it scrolls with the entries and still shows
            // when the list is empty.
            item {
                Text(
                    text = "Update Log",
                    fontSize = 24.sp
                )
            }
            // This reads the state's value, so this part recomposes when the fetched list is
            // assigned.
            items(updateLogItems.value) { item ->
                UpdateLogCard(item)
            }
        }
    }
}

@Composable
fun UpdateLogCard(item: UpdateLogItem) {
    Card(
        modifier = Modifier.fillMaxSize(),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
        Column(
            modifier = Modifier.padding(16.dp)
        ) {
            Text(
                text = "Version: ${item.version}",
                style = MaterialTheme.typography.titleMedium
            )
            // The date is shown through its string form, so its format depends on the type of
            // UpdateLogItem.date.
            Text(
                text = "Date: ${item.date}",
                style = MaterialTheme.typography.bodySmall
            )
            Text(
                text = item.changes,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
