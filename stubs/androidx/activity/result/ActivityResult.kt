// Stand-in for androidx.activity.result (launcher, callback and result of registerForActivityResult).
package androidx.activity.result

import android.content.Intent

/**
 * Unlike the real launcher, this one has no unregister.
 */
abstract class ActivityResultLauncher<I> {
    abstract fun launch(input: I)
}

fun interface ActivityResultCallback<O> {
    fun onActivityResult(result: O)
}

class ActivityResult(val resultCode: Int, val data: Intent?)
