/*
 * Shows the admin panel: a welcome toast, a title, a full-width Debug button and a Main Menu
 * button at the bottom. Navigation happens only through the two callbacks from the caller.
 */
package com.rentemex.buttonsmasher

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun AdminScreen(onGoToMainMenu: () -> Unit, onOpenDebug: () -> Unit) {
    val context = LocalContext.current
    // Keyed on Unit, so the toast shows once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) {
        Toast.makeText(context, "Welcome to the Button Smasher admin panel!", Toast.LENGTH_LONG).show()
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Text("Admin Panel", fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Spacer(modifier = Modifier.height(32.dp))
        Button(onClick = onOpenDebug, modifier = Modifier.fillMaxWidth()) {
            Text("Debug")
        }
        // The weighted spacer takes all leftover height, so Main Menu sits at the bottom of the
        // padded column and the centered arrangement has no free space left to apply.
        Spacer(modifier = Modifier.weight(1f))
        Button(onClick = onGoToMainMenu) {
            Text("Main Menu")
        }
    }
}
