// Stand-in for androidx.activity.compose.setContent: keeps the content for the host (see Launcher) to show.
@file:JvmName("ComponentActivity_stub")

package androidx.activity.compose

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionContext
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext

/** Same signature as the real one; stores the content on the activity for a host to show. */
@Suppress("UNUSED_PARAMETER")
fun ComponentActivity.setContent(
    parent: CompositionContext? = null,
    content: @Composable () -> Unit,
) {
    // The parent argument is ignored here, while the real setContent composes under it.
    val activity = this
    composeContent = { CompositionLocalProvider(LocalContext provides activity) { content() } }
}
