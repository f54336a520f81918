/*
 * Covers the store with two products placed in PlayStoreStandIn's catalogue by products, and the
 * store with an empty catalogue. It also covers the product list under Settings' debug options and
 * the way back from Purchase Management. Each helper clicks and then idles, so callbacks posted to
 * the main looper have run before the checks.
 */
package com.rentemex.buttonsmasher

import androidx.compose.ui.test.*
import com.android.billingclient.api.PlayStoreStandIn
import com.android.billingclient.api.ProductDetails
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@OptIn(ExperimentalTestApi::class)
class StoreTest {
    private val products = {
        PlayStoreStandIn.catalogue += ProductDetails("remove_ads", "Remove Ads", "No more ads", "$1.99")
        PlayStoreStandIn.catalogue += ProductDetails("cash_pack", "Cash Pack", "500 cash", "$0.99")
    }

    private fun SkikoComposeUiTest.open(item: String) {
        onNodeWithContentDescription("More Options").performClick(); idle()
        onNodeWithText(item).performClick(); idle()
    }

    private fun SkikoComposeUiTest.click(text: String) {
        onNodeWithText(text).performClick(); idle()
    }

    @Test
    fun storeListsProductsAndPurchaseIsCancelled() = runApp(setUp = products) {
        open("Store")
        // Each product shows its title and a purchase button labelled with its price.
        listOf("Remove Ads", "Cash Pack", "Purchase for $0.99").forEach { onNodeWithText(it).assertExists() }
        click("Purchase for $1.99")
        // The purchase ends cancelled: a toast says so and no purchase token is acknowledged.
        assertEquals("Purchase cancelled.", ShadowToast.getTextOfLatestToast())
        assertTrue(PlayStoreStandIn.acknowledgedTokens.isEmpty())
    }

    @Test
    fun emptyStoreLoadsAndLeaves() = runApp {
        open("Store")
        // With an empty catalogue the loading text stays, and the leave button still returns to
        // the menu.
        onNodeWithText("Loading products...").assertExists()
        click("Press to leave")
        onNodeWithText("Play").assertExists()
    }

    @Test
    fun settingsDebugListsProductsAndPurchaseManagementReturns() = runApp(setUp = products) {
        open("Settings")
        click("Debug Options")
        // Each debug line reads title, then the product id in brackets, then the price.
        onNodeWithText("Remove Ads (remove_ads): $1.99").assertExists()
        onNodeWithText("Cash Pack (cash_pack): $0.99").assertExists()
        click("Back")
        // Manage Purchases is out of view in Settings at first, so the test scrolls to it before
        // clicking.
        onNode(hasScrollAction()).performScrollToNode(hasText("Manage Purchases"))
        click("Manage Purchases")
        onNodeWithText("Purchase Management").assertExists()
        click("Main Menu")
        onNodeWithText("Play").assertExists()
    }
}
