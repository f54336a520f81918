/*
 * Defines three modal dialogs for first run: a sound notice, an age entry and a privacy policy
 * consent. Each dialog keeps only its own input in remembered state and hands the user's choice
 * back through callbacks. Saving the choice and deciding what to show next are left to the caller.
 */
package com.rentemex.buttonsmasher

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType

@Composable
fun SoundNoticeDialog(onDismiss: () -> Unit, onAccept: (Boolean) -> Unit, onDisableSound: () -> Unit) {
    // Passed to onAccept only when OK is pressed; Disable Sound calls its callback without it.
    var dontShowAgain by remember { mutableStateOf(false) }
    // Tapping outside or pressing Back calls onDismiss, which is separate from both buttons.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Sound Notice") },
        text = {
            Column {
                Text("This game plays sound effects when you smash buttons.")
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked = dontShowAgain, onCheckedChange = { dontShowAgain = it })
                    Text("Don't show again")
                }
            }
        },
        confirmButton = { TextButton(onClick = { onAccept(dontShowAgain) }) { Text("OK") } },
        dismissButton = { TextButton(onClick = onDisableSound) { Text("Disable Sound") } }
    )
}

/**
 * ageChanges is only displayed; this dialog does not count or limit age changes itself.
 */
@Composable
fun AgeGateDialog(ageChanges: Int, onAgeSelected: (Int) -> Unit) {
    var ageText by remember { mutableStateOf("") }
    // Confirm trims the text and parses it as an Int. " 12 " gives 12, while "12a", an empty field
    // or a number beyond Int range sets this message and calls nothing. Any Int passes, including
    // 0 and negative values.
    var error by remember { mutableStateOf<String?>(null) }
    // The age has to be given, so the dialog can't be dismissed.
    AlertDialog(
        onDismissRequest = {},
        title = { Text("Enter Your Age") },
        text = {
            Column {
                OutlinedTextField(
                    value = ageText,
                    onValueChange = { ageText = it },
                    label = { Text("Age") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true
                )
                Text("Age changes left this month: $ageChanges")
                error?.let { Text(it, color = Color.Red) }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                val age = ageText.trim().toIntOrNull()
                if (age == null) error = "Please enter your age as a number." else onAgeSelected(age)
            }) { Text("Confirm") }
        }
    )
}

/**
 * The two buttons are the only way out, because onDismissRequest does nothing; each reports true
 * or false.
 */
@Composable
fun PrivacyPolicyDialog(onResult: (Boolean) -> Unit) {
    AlertDialog(
        onDismissRequest = {},
        title = { Text("Privacy Policy") },
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                // The policy is a fixed string inside a scrolling column, so it stays readable on
                // small screens.
                Text(
                    "Button Smasher stores your settings and game statistics on this device. If you sign in, " +
                        "your username, email, score, XP and play time are stored online for leaderboards and " +
                        "search. Usage analytics are collected only for players aged 13 or older. " +
                        "You must accept this policy to play."
                )
            }
        },
        confirmButton = { TextButton(onClick = { onResult(true) }) { Text("Accept") } },
        dismissButton = { TextButton(onClick = { onResult(false) }) { Text("Decline") } }
    )
}
