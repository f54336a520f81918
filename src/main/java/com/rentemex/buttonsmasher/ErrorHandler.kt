/*
 * Shows a modal error dialog built from an ErrorDetails value and hands every navigation choice
 * back to the caller through its three callbacks. The only state it owns is whether the stack
 * trace is visible. Copying writes the message and trace to the system clipboard. Reporting adds
 * the details to the Firestore "errors" collection and calls onDismiss at once, without waiting
 * for the write to finish.
 */
package com.rentemex.buttonsmasher

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.google.firebase.firestore.FirebaseFirestore

@Composable
fun GlobalErrorDialog(
    errorDetails: ErrorDetails,
    onDismiss: () -> Unit,
    onRetry: () -> Unit,
    onGoToMainMenu: () -> Unit
) {
    val context = LocalContext.current
    // remember keeps the toggle across recompositions, so it starts hidden and resets only when
    // the dialog leaves composition.
    var showStackTrace by remember { mutableStateOf(false) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Unexpected Error") },
        text = {
            Column {
                Text("An unexpected error occurred. You can report this to the developer to help fix the issue.")
                Spacer(Modifier.height(8.dp))
                Text("Error Code: ${errorDetails.errorId}")
                Spacer(Modifier.height(8.dp))
                // The trace is composed only while the toggle is on; otherwise the column ends
                // with the spacer below the error code.
                if (showStackTrace) {
                    Text(errorDetails.stackTrace)
                }
            }
        },
        confirmButton = {
            Column {
                // Retry and main menu only invoke the caller's lambdas; the dialog stays shown
                // unless the caller stops composing it.
                Button(onClick = onRetry) { Text("Retry") }
                Button(onClick = onGoToMainMenu) { Text("Go to Main Menu") }
                // Flipping this state recomposes both the trace block and this button's label.
                TextButton(onClick = { showStackTrace = !showStackTrace }) {
                    Text(if (showStackTrace) "Hide Details" else "View Error Details")
                }
                // The clip text is the message, a newline, then the trace; "Error Details" is only
                // the clip's label.
                TextButton(onClick = {
                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText("Error Details", "${errorDetails.errorMessage}\n${errorDetails.stackTrace}")
                    clipboard.setPrimaryClip(clip)
                }) {
                    Text("Copy to Clipboard")
                }
            }
        },
        dismissButton = {
            Button(onClick = {
                // Send error to Firestore
                FirebaseFirestore.getInstance().collection("errors").add(errorDetails)
                onDismiss()
            }) { Text("Report Error") }
        }
    )
}
