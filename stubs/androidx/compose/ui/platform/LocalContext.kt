// Stand-in for the Android-only androidx.compose.ui.platform.LocalContext (not served for desktop).
// A distinct JvmName keeps this file's facade class away from ui-desktop's CompositionLocalsKt.
@file:JvmName("AndroidCompositionLocals_stub")

package androidx.compose.ui.platform

import android.content.Context
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

val LocalContext: ProvidableCompositionLocal<Context> =
    staticCompositionLocalOf { error("CompositionLocal LocalContext not present") }
