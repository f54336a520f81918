/*
 * Gates entry to the admin panel by checking the signed-in Firebase user's uid against a list kept
 * in one Firestore document. A single LaunchedEffect runs the check and its Firestore callbacks
 * write the remembered status and errorMessage. The Column below reads status to show a spinner,
 * an error with a way back, or a success note. Success calls onVerificationSuccess straight from
 * the callback, while a failure waits for the user to press the button that calls
 * onVerificationFailed. A signed-in user who is denied also gets a record added to an access log
 * collection.
 */
package com.rentemex.buttonsmasher

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore

/**
 * A screen that handles the security verification for users trying to access the admin panel.
 *
 * @param onVerificationSuccess Callback to proceed with navigation to the admin panel.
 * @param onVerificationFailed Callback to navigate away (e.g., to the main menu) on failure.
 */
@Composable
fun AdminVerificationScreen(
    onVerificationSuccess: () -> Unit,
    onVerificationFailed: () -> Unit
) {
    val auth = FirebaseAuth.getInstance()

    // Starts at VERIFYING, so the spinner shows until a callback sets SUCCESS or FAILED; remember
    // keeps the value across recompositions.
    var status by remember { mutableStateOf(VerificationStatus.VERIFYING) }
    // Set just before each move to FAILED, so the FAILED branch normally has text to show.
    var errorMessage by remember { mutableStateOf<String?>(null) }

    // The Unit key runs this once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        val currentUser = auth.currentUser
        // With no signed-in user the check fails at once and Firestore is never read.
        if (currentUser == null) {
            errorMessage = "You must be logged in with an admin account to access the admin panel. Please sign in and try again."
            status = VerificationStatus.FAILED
            return@LaunchedEffect
        }

        val db = FirebaseFirestore.getInstance()
        db.collection("admins").document("user_ids").get()
            .addOnSuccessListener { document ->
                if (document != null && document.exists()) {
                    // The admin list is one string field; an absent field gives null here.
                    val adminUsersString = document.getString("adminusers")
                    if (adminUsersString != null) {
                        // Example: "\"abc\", def ghi" loses its quotes to become "abc, def ghi",
                        // then splits on runs of commas or whitespace into [abc, def, ghi]. A
                        // leading separator leaves an empty first entry.
                        val allowedAdminIds = adminUsersString
                            .replace("\"", "") // remove quotes
                            .split(Regex("[,\\s]+")) // split by comma and whitespace
                            .map { it.trim() }

                        // Whole entries must match the uid exactly, so a partial id or one in a
                        // different case is denied.
                        if (allowedAdminIds.contains(currentUser.uid)) {
                            // Success!
                            status = VerificationStatus.SUCCESS
                            // Runs inside the Firestore success listener, after status is set.
                            onVerificationSuccess()
                        } else {
                            // Failure: UID not in the list
                            errorMessage = "Access Denied. Your account (${currentUser.email}) does not have admin privileges."
                            status = VerificationStatus.FAILED
                            // Record the denied attempt in an audit log
                            val logEntry = hashMapOf(
                                "uid" to currentUser.uid,
                                "email" to currentUser.email,
                                "reason" to "UID not in adminusers list",
                                "timestamp" to FieldValue.serverTimestamp()
                            )
                            // Nothing waits on this write, so the denial shows whether or not
                            // logging succeeds.
                            db.collection("admin_access_logs").add(logEntry)
                        }
                    } else {
                        errorMessage = "Access Denied. Admin list is empty or misconfigured."
                        status = VerificationStatus.FAILED
                    }
                } else {
                    // The admins/user_ids document is missing.
                    errorMessage = "Could not verify admin status. Admin configuration not found."
                    status = VerificationStatus.FAILED
                }
            }
            .addOnFailureListener {
                // Any failed read, for example a network or permission error, lands here.
                errorMessage = "An error occurred while verifying your admin status. Please check your internet connection and try again."
                status = VerificationStatus.FAILED
            }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        when (status) {
            VerificationStatus.VERIFYING -> {
                CircularProgressIndicator()
                Spacer(Modifier.height(16.dp))
                Text("Verifying admin status...")
            }
            VerificationStatus.FAILED -> {
                Text(errorMessage ?: "An unknown error occurred.", color = Color.Red)
                Spacer(Modifier.height(16.dp))
                // The button only calls the caller's callback, and the caller decides where to go.
                Button(onClick = onVerificationFailed) {
                    Text("Return to Main Menu")
                }
            }
            VerificationStatus.SUCCESS -> {
                // This state is brief as the navigation happens immediately upon success.
                Text("Verification successful! Redirecting...", color = Color.Green)
            }
        }
    }
}
