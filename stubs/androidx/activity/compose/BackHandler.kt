// Stand-in for the Android-only androidx.activity.compose.BackHandler: hands on to Compose's own
// multiplatform BackHandler, which the desktop host fires on the Escape key.
@file:JvmName("BackHandler_stub")

package androidx.activity.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.ExperimentalComposeUiApi

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun BackHandler(enabled: Boolean = true, onBack: () -> Unit) {
    androidx.compose.ui.backhandler.BackHandler(enabled, onBack)
}
