/*
 * Renders a static screen with a title and a single button that leaves through onBackClick. It
 * reads and writes no state, and where the button leads is up to the caller.
 */
package com.rentemex.buttonsmasher

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Shows only a title and a button back, in the same form as PurchaseManagementScreen.
 */
@Composable
fun CashManagementScreen(onBackClick: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The white title relies on the dark background that MainActivity sets up with
        // darkColorScheme and a full-size Surface.
        Text(text = "Cash Management", color = Color.White, fontSize = 32.sp)

        Spacer(modifier = Modifier.height(height = 16.dp))

        // The button passes onBackClick through unchanged, so this screen takes no part in
        // navigation itself.
        Button(
            onClick = onBackClick,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color.Blue,
                contentColor = Color.White
            )
        ) {
            Text("Main Menu")
        }
    }
}
