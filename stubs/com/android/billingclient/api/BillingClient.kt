// Stand-in for Google Play Billing: an app-store client over PlayStoreStandIn. Every purchase answers
// unpaid (USER_CANCELED) unless a test put the product id in PlayStoreStandIn.paidProductIds.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.UUID

class BillingClient private constructor(private val purchasesListener: PurchasesUpdatedListener) {
    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
    }

    object ProductType {
        const val INAPP = "inapp"
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null

        fun setListener(listener: PurchasesUpdatedListener): Builder = apply { this.listener = listener }

        /**
         * Has no effect here, and build() does not require it as the real builder does.
         */
        fun enablePendingPurchases(): Builder = this

        fun build(): BillingClient = BillingClient(checkNotNull(listener) { "Please provide a valid listener" })
    }

    private val main = Handler(Looper.getMainLooper())

    fun startConnection(listener: BillingClientStateListener) {
        // Always reports OK, and never calls onBillingServiceDisconnected.
        main.post { listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK)) }
    }

    /** Answers with the catalogue entries asked for, in catalogue order. */
    fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        // Only ids are matched here; the product type is not checked.
        val ids = params.productList.map { it.productId }.toSet()
        val found = PlayStoreStandIn.catalogue.filter { it.productId in ids }
        main.post { listener.onProductDetailsResponse(BillingResult(BillingResponseCode.OK), found) }
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val productIds = params.productDetailsParamsList.map { it.productDetails.productId }
        // The activity is ignored and no purchase screen is shown; the outcome is posted to the
        // main looper.
        main.post {
            if (productIds.all { it in PlayStoreStandIn.paidProductIds }) {
                val purchase = Purchase(productIds, UUID.randomUUID().toString(), Purchase.PurchaseState.PURCHASED, false)
                purchasesListener.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), listOf(purchase))
            } else {
                purchasesListener.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null)
            }
        }
        return BillingResult(BillingResponseCode.OK)
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        // The token is recorded without any check, and the answer is always OK.
        PlayStoreStandIn.acknowledgedTokens += params.purchaseToken
        main.post { listener.onAcknowledgePurchaseResponse(BillingResult(BillingResponseCode.OK)) }
    }

    companion object {
        @JvmStatic
        fun newBuilder(context: Context): Builder = Builder()
    }
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
}

fun interface ProductDetailsResponseListener {
    fun onProductDetailsResponse(billingResult: BillingResult, productDetailsList: List<ProductDetails>)
}

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}

class BillingResult(val responseCode: Int, val debugMessage: String = "")

/** The store's back end; only tests add to paidProductIds. */
object PlayStoreStandIn {
    val catalogue: MutableList<ProductDetails> = mutableListOf()
    val paidProductIds: MutableSet<String> = mutableSetOf()
    val acknowledgedTokens: MutableSet<String> = mutableSetOf()

    fun reset() {
        catalogue.clear()
        paidProductIds.clear()
        acknowledgedTokens.clear()
    }
}
