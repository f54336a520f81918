/*
 * Shows the signed-in user's profile. Fields come from the Firestore document users/{uid}, and the
 * Play Games display name comes from PlayGamesManager. Both requests start in one effect keyed on
 * the uid and fill remembered state when their callbacks fire. A null user gets only a notice, and
 * every path keeps the Back button.
 */
package com.rentemex.buttonsmasher

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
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
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore

/**
 * Shows the signed-in user's document from users/{uid} and the Play Games name. Until the
 * document arrives the fields show their empty/zero values.
 */
@Composable
fun ProfileScreen(onBackClick: () -> Unit) {
    val auth = FirebaseAuth.getInstance()
    val user = auth.currentUser
    // The cast requires the hosting context to be an Activity and throws ClassCastException
    // otherwise. The activity is handed to PlayGamesManager.
    val activity = LocalContext.current as Activity

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        if (user == null) {
            Text("Not signed in.")
        } else {
            // This state is remembered inside the signed-in branch, so it is dropped if the screen
            // recomposes with no user.
            var doc by remember { mutableStateOf<DocumentSnapshot?>(null) }
            var playGamesName by remember { mutableStateOf<String?>(null) }
            LaunchedEffect(user.uid) {
                FirebaseFirestore.getInstance().collection("users").document(user.uid).get()
                    .addOnSuccessListener { doc = it }
                PlayGamesManager.getPlayerDisplayName(activity) { playGamesName = it }
            }
            Text("Username: ${doc?.getString("username") ?: ""}")
            // The email falls back from the document to the auth account's email, then to an empty
            // string.
            Text("Email: ${doc?.getString("email") ?: user.email ?: ""}")
            // getLong gives null for a missing or non-numeric field, which shows as 0. For
            // example, a fresh document without xp shows "XP: 0".
            Text("XP: ${doc?.getLong("xp") ?: 0}")
            Text("Score: ${doc?.getLong("score") ?: 0}")
            Text("Time Played: ${doc?.getLong("timePlayed") ?: 0}")
            Text("Play Games: ${playGamesName ?: "not signed in"}")
            // Signing out happens before navigating back, so the next screen already sees no
            // current user.
            Button(onClick = {
                auth.signOut()
                onBackClick()
            }) {
                Text("Sign Out")
            }
        }
        Button(onClick = onBackClick) {
            Text("Back")
        }
    }
}
