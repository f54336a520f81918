package com.rentemex.buttonsmasher

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
internal fun LaunchedEffectPlaceStartingButtons(
    containerWidth: Dp, buttons: List<ButtonData>,
    placeNewButton: () -> Unit
) {
    LaunchedEffect(containerWidth) {
        // Once the container has a width and no button is showing, place the starting buttons
        if (containerWidth > 0.dp && buttons.none { it.isVisible }) {
            // The visibility check keeps a width change from adding another set.
            repeat(INITIAL_BUTTONS) { placeNewButton() }
        }
    }
}
