/*
 * Chooses one topic and fact by age and shows them in a card, with a button that leaves through
 * onBackClick.
 */
package com.rentemex.buttonsmasher

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * One learning card picked by age. An unset age (-1) falls in the youngest group.
 */
@Composable
fun LearningScreen(userAge: Int, onBackClick: () -> Unit) {
    // Branches are checked in order: under 8 gives the first card, 8 to 12 the second, and 13 or
    // older the third. For example, 12 gives Science and Maths and 13 gives Did You Know?.
    val (topic, fact) = when {
        userAge < 8 -> "Counting and Colours" to "Red and yellow mixed together make orange. Can you count to ten on your fingers?"
        userAge <= 12 -> "Science and Maths" to "Water boils at 100 degrees Celsius at sea level, and 7 x 8 = 56."
        else -> "Did You Know?" to "Light from the Sun takes about 8 minutes to reach the Earth."
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = "Learning Time", style = MaterialTheme.typography.headlineMedium)
        Card(
            modifier = Modifier.fillMaxWidth(),
            elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                Text(text = topic, style = MaterialTheme.typography.titleMedium)
                Text(text = fact, style = MaterialTheme.typography.bodyMedium)
            }
        }
        // Only calls onBackClick; the destination is decided by the caller.
        Button(onClick = onBackClick) {
            Text("Back to Main Menu")
        }
    }
}
