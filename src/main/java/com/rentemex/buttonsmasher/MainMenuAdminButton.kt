/*
 * Checks the typed admin password from shared state on click and writes each attempt, with its
 * outcome and a server timestamp, as a new Firestore document in "admin_logs". On a match it runs
 * the admin callback, rewinds the popup sound and closes the dialog; otherwise it sets the error
 * text and leaves the dialog open.
 */
package com.rentemex.buttonsmasher

import android.media.MediaPlayer
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore

@Composable
internal fun MainMenuAdminButton(
    onAdminClicked: () -> Unit,
    adminPopupSound: MediaPlayer?,
    adminPasswordState: MutableState<String>,
    showAdminDialogState: MutableState<Boolean>,
    adminErrorState: MutableState<String>,
) {
    // The click handler is only rebuilt when the callback or the sound player changes
    val onClick = remember<() -> Unit>(onAdminClicked, adminPopupSound) {
        {
            // The state is read when the button is clicked, not when the lambda is remembered, so
            // the latest typed text is compared.
            if (adminPasswordState.value == "ADMIN_PASSWORD_PLACEHOLDER") {
                // --- LOG SUCCESS to Firebase ---
                val db = FirebaseFirestore.getInstance()
                val logEntry = hashMapOf(
                    "login_successful" to true,
                    "timestamp" to FieldValue.serverTimestamp()
                )
                // The write is not awaited, so the admin callback below runs even while the log is
                // still pending or if it fails.
                db.collection("admin_logs").add(logEntry)
                onAdminClicked()
                // A stopped MediaPlayer must be prepared again before it can play, so this pair
                // leaves the sound ready to start next time.
                adminPopupSound?.stop()
                adminPopupSound?.prepare()
                showAdminDialogState.value = false
            } else {
                adminErrorState.value = "The password you entered was incorrect."
                // --- LOG FAILURE to Firebase ---
                val db = FirebaseFirestore.getInstance()
                val logEntry = hashMapOf(
                    "login_successful" to false,
                    "timestamp" to FieldValue.serverTimestamp()
                )
                db.collection("admin_logs").add(logEntry)
            }
        }
    }
    TextButton(onClick = onClick) {
        Text("Login")
    }
}
