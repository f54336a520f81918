/*
 * Provides the two PIN dialogs of the parental controls, both built on the shared PinField. The
 * setup dialog checks a new PIN and its confirmation, writes the learning choice to
 * ButtonSmasherPrefs, and hands the PIN and a settings map to onSetup. The verify dialog compares
 * the typed PIN with a PIN supplied by the caller and calls onVerified on a match. Neither dialog
 * hides itself on success; closing is left to the caller's callbacks.
 */
package com.rentemex.buttonsmasher

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

/**
 * Asks for a new 4-digit PIN twice. The learning choice is saved here; the PIN itself is saved
 * by the caller through onSetup.
 */
@Composable
fun SetupParentalControlsDialog(onDismiss: () -> Unit, onSetup: (String, Map<String, Boolean>) -> Unit) {
    // The context is needed only to reach SharedPreferences when Save succeeds.
    val context = LocalContext.current
    var pin by remember { mutableStateOf("") }
    var confirmPin by remember { mutableStateOf("") }
    // The checkbox starts ticked, the same default true that ParentalControlsManagementScreen uses
    // when the key is unset.
    var learningEnabled by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Set Up Parental Controls") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                PinField("PIN", pin) { pin = it }
                PinField("Confirm PIN", confirmPin) { confirmPin = it }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked = learningEnabled, onCheckedChange = { learningEnabled = it })
                    Text("Enable learning experience")
                }
                // An error stays visible until the next Save press replaces or keeps it; typing
                // does not clear it.
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                if (pin.length != 4 || !pin.all { it.isDigit() }) {
                    error = "PIN must be 4 digits."
                } else if (pin != confirmPin) {
                    error = "PINs do not match."
                } else {
                    // The learning flag is written with apply, which updates the preferences in
                    // memory at once and writes the file in the background. This happens before
                    // onSetup runs.
                    context.getSharedPreferences("ButtonSmasherPrefs", Context.MODE_PRIVATE).edit()
                        .putBoolean("learningExperienceEnabled", learningEnabled)
                        .apply()
                    // The map key is the same string as the preferences key written just above.
                    onSetup(pin, mapOf("learningExperienceEnabled" to learningEnabled))
                }
            }) {
                Text("Save")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("Cancel")
            }
        }
    )
}

/**
 * Compares the typed PIN with savedPin; a null savedPin never matches.
 */
@Composable
fun VerifyPinDialog(onDismiss: () -> Unit, onVerified: () -> Unit, savedPin: String?) {
    var pin by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Enter Parental PIN") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                PinField("PIN", pin) { pin = it }
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                if (pin == savedPin) {
                    onVerified()
                } else {
                    error = "Incorrect PIN."
                }
            }) {
                Text("Verify")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("Cancel")
            }
        }
    )
}

/**
 * The NumberPassword keyboard type only asks the input method for a numeric password keyboard. It
 * neither hides the digits nor blocks other characters, which is why Save in the setup dialog
 * checks the text itself.
 */
@Composable
private fun PinField(label: String, value: String, onValueChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword)
    )
}
