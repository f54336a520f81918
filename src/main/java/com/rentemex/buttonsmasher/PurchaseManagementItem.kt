/*
 * Shows a settings row with a shopping-cart icon and a Manage button; the click goes unchanged to
 * the callback given at construction, so what managing purchases means is left to the caller.
 */
package com.rentemex.buttonsmasher

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class PurchaseManagementItem(
    private val onPurchaseManagementClicked: () -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) = scope.run {
        SettingsItem(
            icon = Icons.Default.ShoppingCart,
            title = "Purchase Management",
            subtitle = "View and manage your in-app purchases."
        ) {
            // The callback is passed directly as onClick rather than wrapped in a new lambda.
            Button(onClick = onPurchaseManagementClicked) {
                Text("Manage")
            }
        }
    }
}
