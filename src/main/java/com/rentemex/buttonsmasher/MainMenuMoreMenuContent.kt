/*
 * Fills the "more" dropdown with eight entries, each turning one tap into one of the caller's
 * callbacks. The caller owns whether the menu is open and shares it through moreMenuExpandedState,
 * which every entry writes. Each handler is remembered keyed on its callback alone, so a new
 * callback rebuilds only that entry's lambda.
 */
package com.rentemex.buttonsmasher

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// Items of the "more" dropdown; each one closes the menu before running its action
@Composable
internal fun ColumnScope.MainMenuMoreMenuContent(
    onStoreClicked: () -> Unit,
    onLeaderboardClicked: () -> Unit,
    onSearchClicked: () -> Unit,
    onOpenEvents: () -> Unit,
    onOpenUpdateLog: () -> Unit,
    onButtonAiClicked: () -> Unit,
    onSettingsClicked: () -> Unit,
    onPurchaseManagementClicked: () -> Unit,
    moreMenuExpandedState: MutableState<Boolean>,
) {
    // Entries are shown top to bottom in the order they are called here, so moving a call reorders
    // the menu.
    DropdownMenuItem(
        text = { Text("Store") },
        onClick = remember(onStoreClicked) {
            {
                // Writing false lets the caller's menu hide on its next recomposition, and the
                // flag is already cleared even if the callback below throws.
                moreMenuExpandedState.value = false
                onStoreClicked()
            }
        }
    )
    DropdownMenuItem(
        text = { Text("Leaderboard") },
        onClick = remember(onLeaderboardClicked) {
            {
                moreMenuExpandedState.value = false
                onLeaderboardClicked()
            }
        }
    )
    DropdownMenuItem(
        text = { Text("Search") },
        onClick = remember(onSearchClicked) {
            {
                moreMenuExpandedState.value = false
                onSearchClicked()
            }
        }
    )
    DropdownMenuItem(
        text = { Text("Events") },
        onClick = remember(onOpenEvents) {
            {
                moreMenuExpandedState.value = false
                onOpenEvents()
            }
        }
    )
    DropdownMenuItem(
        text = { Text("Update Log") },
        onClick = remember(onOpenUpdateLog) {
            {
                moreMenuExpandedState.value = false
                onOpenUpdateLog()
            }
        }
    )
    // Since this handler is keyed only on its own callback, the other seven stay cached when just
    // this one changes.
    DropdownMenuItem(
        text = { Text("Button AI") },
        onClick = remember(onButtonAiClicked) {
            {
                moreMenuExpandedState.value = false
                onButtonAiClicked()
            }
        }
    )
    DropdownMenuItem(
        text = { Text("Settings") },
        onClick = remember(onSettingsClicked) {
            {
                moreMenuExpandedState.value = false
                onSettingsClicked()
            }
        }
    )
    // A new entry added after this one needs the same close-then-call lambda and its own remember
    // key to behave like the rest.
    DropdownMenuItem(
        text = { Text("Purchase Management") },
        onClick = remember(onPurchaseManagementClicked) {
            {
                moreMenuExpandedState.value = false
                onPurchaseManagementClicked()
            }
        }
    )
}
