/*
 * Edits the parental settings straight in ButtonSmasherPrefs. The learning switch is saved on
 * every change, and the age is saved on Set Age when it parses as an integer. Turning controls off
 * clears the enabled flag and the stored PIN, then navigates back. The starting values are read
 * from preferences once, when the screen first composes.
 */
package com.rentemex.buttonsmasher

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

/**
 * Edits the parental settings stored in ButtonSmasherPrefs. Each change is written at once;
 * the in-memory copies held by MainActivityContent are not updated from here.
 */
@Composable
fun ParentalControlsManagementScreen(onBackClick: () -> Unit) {
    val context = LocalContext.current
    // remember(context) looks the preferences object up once per context instead of on every
    // recomposition.
    val prefs = remember(context) { context.getSharedPreferences("ButtonSmasherPrefs", Context.MODE_PRIVATE) }
    // The initial value is read once. A later change made elsewhere shows only after the screen
    // leaves composition and comes back.
    var learningEnabled by remember { mutableStateOf(prefs.getBoolean("learningExperienceEnabled", true)) }
    // An unset age (-1) shows as an empty field.
    var ageText by remember { mutableStateOf(prefs.getInt("user_age", -1).let { if (it == -1) "" else it.toString() }) }
    var message by remember { mutableStateOf<String?>(null) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = "Parental Controls", style = MaterialTheme.typography.headlineMedium)
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Text("Learning experience")
            Switch(
                checked = learningEnabled,
                onCheckedChange = {
                    learningEnabled = it
                    prefs.edit().putBoolean("learningExperienceEnabled", it).apply()
                }
            )
        }
        OutlinedTextField(
            value = ageText,
            onValueChange = { ageText = it },
            label = { Text("Player age") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            modifier = Modifier.fillMaxWidth()
        )
        Button(onClick = {
            val age = ageText.trim().toIntOrNull()
            if (age == null) {
                message = "Enter a valid age."
            } else {
                prefs.edit().putInt("user_age", age).apply()
                // A successful save clears any earlier error message.
                message = null
            }
        }) {
            Text("Set Age")
        }
        message?.let { Text(it) }
        // The flag and the PIN key change in one editor, so they are applied together before
        // navigating back.
        Button(onClick = {
            prefs.edit()
                .putBoolean("parental_controls_enabled", false)
                .remove("parental_controls_pin")
                .apply()
            onBackClick()
        }) {
            Text("Turn Off Parental Controls")
        }
        Button(onClick = onBackClick) {
            Text("Main Menu")
        }
    }
}
