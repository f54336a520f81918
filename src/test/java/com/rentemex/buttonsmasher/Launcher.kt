/*
 * Runs the app by hand. It fills PlayStoreStandIn's catalogue, builds MainActivity under
 * Robolectric and answers its Play Games sign-in. It then shows the activity's Compose content in
 * a Swing window and keeps draining the main looper until that window is closed.
 */
package com.rentemex.buttonsmasher

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.awt.ComposeWindow
import com.android.billingclient.api.PlayStoreStandIn
import com.android.billingclient.api.ProductDetails
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import javax.swing.SwingUtilities

/**
 * The app's start: Robolectric hosts MainActivity, and what its setContent set is shown in a real
 * window until the window is closed. Not a test (its name doesn't end in Test); see the README.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {
    @Test
    fun start() {
        System.setProperty("java.awt.headless", "false")   // RobolectricTestRunner's static init sets true
        System.setProperty("skiko.renderApi", "SOFTWARE")  // no GL under Xvfb
        System.setProperty("user.home", File("target/home").absolutePath) // AWT font cache
        // The Play Console's part: the app's two products in the store stand-in's catalogue.
        PlayStoreStandIn.catalogue += ProductDetails("remove_ads", "Remove Ads", "Play without ads", "$1.99")
        PlayStoreStandIn.catalogue += ProductDetails("cash_pack", "Cash Pack", "500 cash", "$0.99")
        // setup() takes the activity through create, start and resume, so by now setContent has
        // run and composeContent is set.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The device's part: Play Games signs the player in, answering the sign-in MainActivity starts.
        shadowOf(Looper.getMainLooper()).idle()
        // Takes started activities one at a time until the sign-in request. If none was started
        // the sequence ends at null, and nothing is answered.
        generateSequence { shadowOf(activity).nextStartedActivityForResult }
            .firstOrNull { it.intent.action == "com.google.android.gms.auth.GOOGLE_SIGN_IN" }
            ?.let { shadowOf(activity).receiveResult(it.intent, Activity.RESULT_OK, Intent().putExtra("authAccount", "Player")) }
        lateinit var window: ComposeWindow
        // The window is built on the AWT event thread, which then also runs clicks.
        SwingUtilities.invokeAndWait {
            Looper.prepare()   // Toast and friends need a Looper on the thread that runs clicks
            window = ComposeWindow().apply {
                title = "Button Smasher"
                // Hosts the same content the tests render, so the window shows exactly what
                // MainActivity set.
                setContent { activity.composeContent!!() }
                setBounds(0, 0, 480, 800); isVisible = true
            }
        }
        while (window.isVisible) {                          // until the window is closed
            // Android work posted from clicks runs only here, about every 16 ms, which is roughly
            // sixty passes a second.
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(16)
        }
    }
}
