/*
 * Shows users read once from Firestore, ranked by xp, and offers a button that opens the Play
 * Games leaderboard. The query runs in a LaunchedEffect keyed on Unit, so it runs when the screen
 * enters composition and not on recompositions. Its result replaces the users state, which the
 * list renders row by row.
 */
package com.rentemex.buttonsmasher

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query

/**
 * Top 50 users by XP. Users without an xp field are left out by the ordered query.
 */
@Composable
fun LeaderboardScreen(onBackClick: () -> Unit) {
    // Cast to Activity when the Play Games button is pressed, so the screen must be hosted in an
    // Activity context.
    val context = LocalContext.current
    // Empty until the query succeeds; a failed query leaves it empty and shows no message.
    var users by remember { mutableStateOf<List<LeaderboardUser>>(emptyList()) }

    LaunchedEffect(Unit) {
        // Rank is the position in the ordered result: the first document gets 1 and the fiftieth
        // 50, and equal xp values still get consecutive ranks. A missing username reads as
        // Unknown, and a missing xp or timePlayed reads as 0.
        FirebaseFirestore.getInstance().collection("users")
            .orderBy("xp", Query.Direction.DESCENDING)
            .limit(50)
            .get()
            .addOnSuccessListener { result ->
                users = result.documents.mapIndexed { index, doc ->
                    LeaderboardUser(
                        rank = index + 1,
                        username = doc.getString("username") ?: "Unknown",
                        profilePicUrl = doc.getString("profilePicUrl"),
                        xp = doc.getLong("xp") ?: 0,
                        timePlayed = doc.getLong("timePlayed") ?: 0
                    )
                }
            }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = "Leaderboard", style = MaterialTheme.typography.headlineMedium)
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            items(users) { user ->
                LeaderboardRow(user)
            }
        }
        // The leaderboard id comes from the string resource leaderboard_id.
        Button(onClick = {
            PlayGamesManager.showLeaderboard(context as Activity, context.getString(R.string.leaderboard_id))
        }) {
            Text("Play Games Leaderboard")
        }
        Button(onClick = onBackClick) {
            Text("Back")
        }
    }
}

/**
 * Lays out rank, icon, name and XP in one row; the name takes the spare width and the other items
 * keep their natural size.
 */
@Composable
private fun LeaderboardRow(user: LeaderboardUser) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text("#${user.rank}")
        // No image loader is bundled, so a set profilePicUrl is drawn as the same plain icon.
        Icon(imageVector = Icons.Default.AccountCircle, contentDescription = "Profile picture")
        Text(user.username, modifier = Modifier.weight(1f))
        Text("${user.xp} XP")
    }
}
