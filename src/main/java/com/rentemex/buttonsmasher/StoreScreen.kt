/*
 * Shows products read from the billing manager as Compose state, with a spinner while the list is
 * empty. Each product becomes a StoreItem whose purchase callback starts the billing flow on the
 * given activity, and each item is drawn as a card. A bottom button returns through
 * onGoToMainMenu.
 */
package com.rentemex.buttonsmasher

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun StoreScreen(
    onGoToMainMenu: () -> Unit,
    billingManager: BillingManager,
    activity: Activity
) {
    // Delegated read, so StoreScreen recomposes whenever the collected product list changes.
    val productDetails by billingManager.productDetails.collectAsState()

    Scaffold(
        modifier = Modifier.fillMaxSize()
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // An empty list counts as still loading.
            if (productDetails.isEmpty()) {
                CircularProgressIndicator()
                Text("Loading products...")
            } else {
                // Each callback captures its own product details, so every button buys the product
                // it is shown with.
                productDetails.map { details ->
                        StoreItem(
                            productDetails = details,
                            onPurchase = { billingManager.launchBillingFlow(activity, details) }
                        )
                }.forEach {
                        item -> StoreItemCard(item)
                }
            }
            // Sits outside the branch, so the spacer and leave button show in both states.
            Spacer(modifier = Modifier.height(32.dp))
            Button(onClick = onGoToMainMenu) {
                Text("Press to leave")
            }
        }
    }
}

@Composable
fun StoreItemCard(item: StoreItem) {
    Column (
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(item.productDetails.name)
        Text(item.productDetails.description)
        Button(onClick = item.onPurchase) {
            // The safe call reads the price only when one-time offer details are present.
            Text("Purchase for ${item.productDetails.oneTimePurchaseOfferDetails?.formattedPrice}")
        }
    }
}
