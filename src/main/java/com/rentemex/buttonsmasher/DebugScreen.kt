/*
 * Lists the app version and the billing products that BillingManager has loaded, with a test
 * purchase button for each. The product list is collected from the manager's StateFlow, so the
 * screen updates when the asynchronous product query finishes.
 */
package com.rentemex.buttonsmasher

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun DebugScreen(onBackClick: () -> Unit, billingManager: BillingManager, activity: Activity) {
    // Starts as the empty list until the query succeeds, so the count reads 0 at first.
    val productDetails by billingManager.productDetails.collectAsState()
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text("Debug Menu", fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Text("Version: ${BuildConfig.VERSION_NAME}")
        Text("Billing products loaded: ${productDetails.size}")
        productDetails.forEach { details ->
            Text("${details.name} (${details.productId}): ${details.oneTimePurchaseOfferDetails?.formattedPrice}")
            // The purchase outcome is reported by BillingManager's listener as a toast, not on
            // this screen.
            Button(onClick = { billingManager.launchBillingFlow(activity, details) }) {
                Text("Test purchase ${details.name}")
            }
        }
        Button(onClick = onBackClick) {
            Text("Back")
        }
    }
}
