/*
 * Pairs a billing product's details with the action to run when it is bought.
 */
package com.rentemex.buttonsmasher

import com.android.billingclient.api.ProductDetails

data class StoreItem(
    val productDetails: ProductDetails,
    val onPurchase: () -> Unit
)
