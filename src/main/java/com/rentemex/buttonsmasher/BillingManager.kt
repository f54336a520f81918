/*
 * Wraps a Play Billing client for one-time products. The constructor opens the connection, a
 * successful setup triggers a product query, and the result is published through a StateFlow that
 * screens collect. A screen passes one of those ProductDetails back to launchBillingFlow. Play
 * reports the outcome to onPurchasesUpdated because this instance is the client's listener. New
 * purchases are acknowledged there, and each outcome is shown as a toast.
 */
package com.rentemex.buttonsmasher

import android.app.Activity
import android.widget.Toast
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Connects to Play Billing, publishes the app's one-time products and runs their purchase flow.
 */
class BillingManager(private val activity: Activity) : PurchasesUpdatedListener {
    /**
     * Empty until a product query succeeds; a failed query leaves the list as it was.
     */
    private val _productDetails = MutableStateFlow<List<ProductDetails>>(emptyList())
    val productDetails: StateFlow<List<ProductDetails>> = _productDetails

    /**
     * Registering this object as the listener routes every purchase result to onPurchasesUpdated.
     * With pending purchases enabled, a purchase can arrive in a state other than PURCHASED, and
     * the filter there skips it.
     */
    private val billingClient = BillingClient.newBuilder(activity)
        .setListener(this)
        .enablePendingPurchases()
        .build()

    init {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Products are queried only after a successful setup; any other response code
                // leaves productDetails empty.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) queryProducts()
            }

            // A disconnection is ignored here; the product list published earlier stays in place.
            override fun onBillingServiceDisconnected() {}
        })
    }

    private fun queryProducts() {
        // Every id in PRODUCT_IDS is asked for as an INAPP product in a single request.
        val products = PRODUCT_IDS.map {
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(it)
                .setProductType(BillingClient.ProductType.INAPP)
                .build()
        }
        val params = QueryProductDetailsParams.newBuilder().setProductList(products).build()
        billingClient.queryProductDetailsAsync(params) { billingResult, productDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // The whole list is replaced at once; an id that Play returns no details for is
                // simply missing from it.
                _productDetails.value = productDetailsList
            }
        }
    }

    /**
     * Builds a one-product flow from details taken from productDetails. The outcome comes back
     * through onPurchasesUpdated, not from this call.
     */
    fun launchBillingFlow(activity: Activity, details: ProductDetails) {
        val params = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(
                listOf(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build())
            )
            .build()
        billingClient.launchBillingFlow(activity, params)
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        // Only OK with a non-null list goes on to acknowledgement. Pending purchases and ones
        // already acknowledged are filtered out, so they are not sent again.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            // A completed purchase is acknowledged, else Play refunds it after three days.
            purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED && !it.isAcknowledged }.forEach { purchase ->
                val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                // The toast is shown for any result code the acknowledgement callback receives.
                billingClient.acknowledgePurchase(params) {
                    Toast.makeText(activity, "Purchase complete!", Toast.LENGTH_SHORT).show()
                }
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            Toast.makeText(activity, "Purchase cancelled.", Toast.LENGTH_SHORT).show()
        } else {
            // Every other outcome ends here with Play's debug message, including OK with a null
            // purchase list.
            Toast.makeText(activity, "Purchase failed: ${billingResult.debugMessage}", Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        /** The app's one-time products in the Play Console. */
        val PRODUCT_IDS = listOf("remove_ads", "cash_pack")
    }
}
