/*
 * Shows a scrollable list of events loaded once from the Firestore "events" collection, newest
 * date first, with a bottom button that hands control back through onGoToMainMenu. EventsScreen
 * keeps the loaded list in remembered Compose state. A one-shot effect fetches the documents and
 * replaces that state on success, which triggers recomposition, and EventCard renders each item.
 * Until the fetch succeeds, or if it fails, only the heading is shown.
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query

@Composable
fun EventsScreen(onGoToMainMenu: () -> Unit) {
    // Starts empty and survives recomposition, but it is lost when the screen leaves the
    // composition, so each return refetches.
    var eventItems by remember { mutableStateOf<List<EventItem>>(emptyList()) }
    // The constant Unit key runs the query once per entry into composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        val db = FirebaseFirestore.getInstance()
        // Only a success listener is attached, so a failed query leaves the list empty. Ordering
        // by "date" also drops documents that lack that field.
        db.collection("events")
            .orderBy("date", Query.Direction.DESCENDING)
            .get()
            .addOnSuccessListener { result ->
                eventItems = result.toObjects(EventItem::class.java)
            }
    }
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        bottomBar = {
            Button(
                onClick = onGoToMainMenu,
                modifier = Modifier.padding(16.dp)
            ) {
                Text("Main Menu")
            }
        }
    ) {
        // Applying innerPadding keeps the last cards from being hidden behind the bottom bar.
        innerPadding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The heading is a list item, so it scrolls away with the cards.
            item {
                Text(
                    text = "Events",
                    style = MaterialTheme.typography.headlineMedium
                )
            }
            items(eventItems) { item ->
                EventCard(item)
            }
        }
    }
}
@Composable
fun EventCard(item: EventItem) {
    Card(
        modifier = Modifier.fillMaxSize(),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
        Column(
            modifier = Modifier.padding(16.dp)
        ) {
            Text(
                text = "Event: ${item.name}",
                style = MaterialTheme.typography.titleMedium,
            )
            Text(
                text = "Date: ${item.date}",
                style = MaterialTheme.typography.bodySmall,
            )
            Text(
                text = item.description,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}
