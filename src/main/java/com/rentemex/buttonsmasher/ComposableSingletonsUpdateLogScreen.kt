/*
 * Defines two fixed composable lambdas as top-level values, so each is created once and the same
 * instance is reused wherever it is passed.
 */
package com.rentemex.buttonsmasher

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The RowScope receiver means this can only be supplied as row content, such as a button's content
 * slot.
 */
internal val backToMainMenuLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Back to Main Menu")
}

/**
 * The LazyItemScope receiver makes this a lazy list item, and the 16 dp bottom padding separates
 * the heading from the items below.
 */
internal val updateLogHeading: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = "Update Log",
        style = MaterialTheme.typography.headlineMedium,
        modifier = Modifier.padding(bottom = 16.dp)
    )
}
