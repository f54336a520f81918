/*
 * Shows a settings row with an email icon whose button calls sendFeedbackEmail with the Context
 * given at construction.
 */
package com.rentemex.buttonsmasher

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class FeedbackItem(
    private val context: Context
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) = scope.run {
        SettingsItem(
            icon = Icons.Default.Email,
            title = "Feedback",
            subtitle = "Send us your feedback and suggestions."
        ) {
            // The stored Context is captured in the click lambda, so the email step runs only when
            // the button is tapped, not during composition.
            Button(onClick = { sendFeedbackEmail(context) }) {
                Text("Send Feedback")
            }
        }
    }
}
