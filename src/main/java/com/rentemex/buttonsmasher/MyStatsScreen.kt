/*
 * Shows the games-played and play-time counters given by the caller as text in a centred column.
 * It also shows two buttons that only call the caller's achievements and back callbacks; nothing
 * is read or stored here.
 */
package com.rentemex.buttonsmasher

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Shows the local counters passed in by the caller; the achievements button is the caller's.
 */
@Composable
fun MyStatsScreen(
    onBackClick: () -> Unit,
    totalPlayTime: Long,
    gamesPlayed: Int,
    onShowAchievements: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = "My Stats", style = MaterialTheme.typography.headlineMedium)
        Text("Games played: $gamesPlayed")
        // The value is printed unconverted with a seconds label, so 210 shows as "Total play time:
        // 210 seconds".
        Text("Total play time: $totalPlayTime seconds")
        Button(onClick = onShowAchievements) {
            Text("Show Achievements")
        }
        Button(onClick = onBackClick) {
            Text("Back")
        }
    }
}
