/*
 * Hosts the whole app in one activity. onCreate installs the global error handler, creates
 * analytics and billing, and restores the sound setting. It then starts a Play Games sign-in if no
 * player is signed in, and hands the UI to MainActivityContent under a dark theme. billingManager
 * and analytics are lateinit fields set in onCreate, so nothing may read them before it runs.
 */
package com.rentemex.buttonsmasher

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.ui.Modifier
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.firebase.analytics.FirebaseAnalytics

class MainActivity : ComponentActivity() {
    lateinit var billingManager: BillingManager
    lateinit var analytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uncaught errors are shown in the error dialog through ErrorHandlerState; the main thread's also
        // go on to the default handler.
        Thread.setDefaultUncaughtExceptionHandler(
            GlobalExceptionHandler(this, Thread.getDefaultUncaughtExceptionHandler() ?: Thread.UncaughtExceptionHandler { _, _ -> })
        )
        analytics = FirebaseAnalytics.getInstance(this)
        billingManager = BillingManager(this)
        // The sound choice is saved on every toggle; it is read back here.
        SoundManager.isSoundEnabled = getSharedPreferences("ButtonSmasherPrefs", MODE_PRIVATE).getBoolean("sound_enabled", true)

        // Registered during onCreate, before the activity is started, as the Activity Result API
        // requires.
        val signInLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            PlayGamesManager.handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(result.data))
        }
        // Sign-in is launched only when the check reports no signed-in player.
        PlayGamesManager.isSignedIn(this) { signedIn ->
            if (!signedIn) PlayGamesManager.signIn(this, signInLauncher)
        }

        setContent {
            MaterialTheme(colorScheme = darkColorScheme()) {
                // The dark background also shows behind the first-run dialogs.
                Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                    MainActivityContent(this).Content()
                }
            }
        }
    }

    /**
     * True when there is an active network with known capabilities. With no active network the
     * capabilities are null and the result is false. It queries the given context, not this
     * activity.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork) != null
    }
}
