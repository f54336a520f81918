// Stand-ins for the Android-only stringResource(Int) / painterResource(Int).
// ui-desktop has only painterResource(String) (class PainterResources_desktopKt); the Int overload
// below lives in its own facade class, so nothing clashes.
@file:JvmName("AndroidResources_stub")

package androidx.compose.ui.res

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.platform.LocalContext

@Composable
@ReadOnlyComposable
fun stringResource(id: Int): String = LocalContext.current.resources.getString(id)

/** Bitmap drawables only: the bytes are decoded by Skia. */
@Composable
fun painterResource(id: Int): Painter {
    val res = LocalContext.current.resources
    return remember(res, id) {
        val bytes = res.openRawResource(id).use { it.readBytes() }
        BitmapPainter(org.jetbrains.skia.Image.makeFromEncoded(bytes).toComposeImageBitmap())
    }
}
