// Stand-in for androidx.activity.ComponentActivity (not served for desktop).
package androidx.activity

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.Composable

/**
 * Stand-in for androidx.activity.ComponentActivity: keeps what setContent {} was given, and hands
 * activity results to the callbacks of registerForActivityResult.
 */
open class ComponentActivity : Activity() {
    /** The content passed to setContent, already wrapped with LocalContext; a host renders it. */
    var composeContent: (@Composable () -> Unit)? = null

    private val resultCallbacks = mutableMapOf<Int, (Int, Intent?) -> Unit>()

    /**
     * Registration works at any time here with no lifecycle check, whereas androidx
     * ComponentActivity throws once the activity is started.
     */
    fun <I, O> registerForActivityResult(
        contract: ActivityResultContract<I, O>,
        callback: ActivityResultCallback<O>
    ): ActivityResultLauncher<I> {
        val requestCode = 1000 + resultCallbacks.size
        resultCallbacks[requestCode] = { resultCode, data -> callback.onActivityResult(contract.parseResult(resultCode, data)) }
        return object : ActivityResultLauncher<I>() {
            override fun launch(input: I) {
                startActivityForResult(contract.createIntent(this@ComponentActivity, input), requestCode)
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        resultCallbacks[requestCode]?.invoke(resultCode, data) ?: super.onActivityResult(requestCode, resultCode, data)
    }
}
