/*
 * Builds the main menu screen as a scrollable column with a header bar, a tappable logo, the game
 * title and a Play button. The caller supplies every action as a callback and owns all mutable
 * state: dialog flags, menu-expanded flags, the username and the logo tap counter. This content
 * only reads or flips those values, so their lifetime is the caller's. The header shows either a
 * full row of icons or one overflow menu, depending on showAllOptions. The account icon always
 * appears and branches on whether a user was signed in when this instance was built.
 */
package com.rentemex.buttonsmasher

import android.content.Context
import android.media.MediaPlayer
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeOff
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Leaderboard
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser

/**
 * Composable for the main menu column content.
 */
internal class MainMenuColumnContent(
    private val adminPopupSound: MediaPlayer?,
    private val context: Context,
    private val onPlayClicked: () -> Unit,
    private val onToggleSound: () -> Unit,
    private val showInfoDialog: MutableState<Boolean>,
    private val showAllOptions: Boolean,
    private val onStoreClicked: () -> Unit,
    private val onLeaderboardClicked: () -> Unit,
    private val onButtonAiClicked: () -> Unit,
    private val onSearchClicked: () -> Unit,
    private val onOpenEvents: () -> Unit,
    private val onOpenUpdateLog: () -> Unit,
    private val onSettingsClicked: () -> Unit,
    private val moreMenuExpanded: MutableState<Boolean>,
    private val onPurchaseManagementClicked: () -> Unit,
    private val currentUser: FirebaseUser?,
    private val onAccountClicked: () -> Unit,
    private val accountMenuExpanded: MutableState<Boolean>,
    private val auth: FirebaseAuth,
    private val username: MutableState<String>,
    private val logoClickCount: MutableIntState,
    private val showAdminDialog: MutableState<Boolean>,
) {
    /**
     * Renders the main menu column, including the header buttons, logo, title, and play button.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        // This Column is the single root of the menu. Its three weight(1f) spacers are the only
        // flexible children. Every other child has a fixed or intrinsic size.
        Column(
            modifier = Modifier.fillMaxSize()
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Header Row: Sound/Info on left, Main buttons grouped on right
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The left cluster holds actions that never depend on showAllOptions: the info
                // dialog and the sound toggle.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Info icon
                    IconButton(onClick = { showInfoDialog.value = true }) {
                        Icon(Icons.Default.Info, contentDescription = "Info", tint = Color.White)
                    }
                    // Sound toggle icon
                    IconButton(onClick = onToggleSound) {
                        // SoundManager.isSoundEnabled is read during composition. The icon
                        // therefore changes only when this content recomposes after onToggleSound
                        // runs, not at the moment the flag itself changes.
                        Icon(
                            imageVector = if (SoundManager.isSoundEnabled) Icons.AutoMirrored.Filled.VolumeUp else Icons.AutoMirrored.Filled.VolumeOff,
                            contentDescription = "Toggle Sound",
                            tint = Color.White,
                        )
                    }
                }
                // Main group: Store, Leaderboard, ButtonAI, Search, Events, Update Log, Settings, Account
                Row(
                    modifier = Modifier.background(Color.Gray, shape = RoundedCornerShape(50)).padding(horizontal = 4.dp, vertical = 2.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // When showAllOptions is true, seven icons are laid out inline: Store,
                    // Leaderboard, ButtonAI, Search, Events, Update Log and Settings. When it is
                    // false, they collapse into one MoreVert button. Only the collapsed menu also
                    // receives onPurchaseManagementClicked, so purchase management has no inline
                    // icon in this file.
                    if (showAllOptions) {
                        IconButton(onClick = onStoreClicked) {
                            Icon(Icons.Default.Storefront, contentDescription = "Store", tint = Color.White)
                        }
                        IconButton(onClick = onLeaderboardClicked) {
                            Icon(Icons.Default.Leaderboard, contentDescription = "Leaderboard", tint = Color.White)
                        }
                        IconButton(onClick = onButtonAiClicked) {
                            Icon(Icons.Default.SmartToy, contentDescription = "ButtonAI", tint = Color.White)
                        }
                        IconButton(onClick = onSearchClicked) {
                            Icon(Icons.Default.Search, contentDescription = "Search Characters", tint = Color.White)
                        }
                        IconButton(onClick = onOpenEvents) {
                            Icon(Icons.Default.Event, contentDescription = "Events", tint = Color.White)
                        }
                        IconButton(onClick = onOpenUpdateLog) {
                            Icon(Icons.Default.Description, contentDescription = "Update Log", tint = Color.White)
                        }
                        IconButton(onClick = onSettingsClicked) {
                            Icon(Icons.Default.Settings, contentDescription = "Settings", tint = Color.White)
                        }
                    } else {
                        // The Box wraps both the button and the DropdownMenu so that the popup is
                        // positioned relative to the button.
                        Box(contentAlignment = Alignment.TopStart) {
                            IconButton(onClick = { moreMenuExpanded.value = true }) {
                                Icon(Icons.Default.MoreVert, contentDescription = "More Options", tint = Color.White)
                            }
                            // Visibility follows the caller-owned moreMenuExpanded. A dismiss
                            // request, such as a tap outside, sets it back to false. The same
                            // state object is also passed to MainMenuMoreMenuContent.
                            DropdownMenu(
                                expanded = moreMenuExpanded.value,
                                onDismissRequest = { moreMenuExpanded.value = false },
                            ) {
                                // These arguments are positional and not in the same order as the
                                // inline icons, so they must follow the parameter order of
                                // MainMenuMoreMenuContent. Reordering them silently wires the wrong callback
                                // to a menu entry.
                                MainMenuMoreMenuContent(
                                    onStoreClicked,
                                    onLeaderboardClicked,
                                    onSearchClicked,
                                    onOpenEvents,
                                    onOpenUpdateLog,
                                    onButtonAiClicked,
                                    onSettingsClicked,
                                    onPurchaseManagementClicked,
                                    moreMenuExpanded,
                                )
                            }
                        }
                    }
                    // This Box is outside the showAllOptions branch, so the account icon appears
                    // in both header layouts. It anchors the account dropdown the same way the
                    // overflow menu is anchored.
                    Box(contentAlignment = Alignment.TopStart) {
                        // A non-null currentUser opens the account dropdown. A null one skips the
                        // menu and calls onAccountClicked directly. currentUser is a constructor
                        // value, so a sign-in or sign-out after construction is seen only by a new
                        // instance.
                        IconButton(
                            onClick = {
                                if (currentUser != null) accountMenuExpanded.value = true else onAccountClicked()
                            },
                        ) {
                            Icon(Icons.Default.AccountCircle, contentDescription = "Account", tint = Color.White)
                        }
                        // The account dropdown can only be expanded by the branch above, so it
                        // opens only when currentUser was non-null. Dismissing it resets
                        // accountMenuExpanded to false.
                        DropdownMenu(
                            expanded = accountMenuExpanded.value,
                            onDismissRequest = { accountMenuExpanded.value = false },
                        ) {
                            // The menu items get the auth instance, the user, the username state
                            // and the expanded flag, along with the account and settings
                            // callbacks. What they do with these is decided inside
                            // accountMenuItems.
                            accountMenuItems(
                                onAccountClicked,
                                onSettingsClicked,
                                auth,
                                currentUser,
                                username,
                                accountMenuExpanded,
                            )
                        }
                    }
                }
            }
            // The first flexible spacer sits between the header and the logo. The logo is a 150.dp
            // circular crop whose click handler counts taps. A remembered interaction source
            // combined with indication = null shows no ripple on those taps.
            Spacer(modifier = Modifier.weight(1f))
            // App logo above the game title
            Image(
                painter = painterResource(id = R.drawable.applogo),
                contentDescription = "App Logo",
                modifier =
                    Modifier.size(150.dp)
                        .clip(CircleShape)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null, // Disable ripple effect
                            onClick = {
                                logoClickCount.value = logoClickCount.value + 1
                                if (logoClickCount.value == 8) {
                                    // Each tap adds one to the caller-owned logoClickCount, and
                                    // the branch fires when it reaches exactly 8. For example,
                                    // taps take the count 0→1…7→8, the actions run, and the count
                                    // is reset to 0 first so the next eight taps trigger again.
                                    // Nothing here resets the count on a timer, so the taps may be
                                    // spread out.
                                    logoClickCount.value = 0 // reset counter
                                    // The popup sound plays only when sound is enabled and a
                                    // player was supplied. With a null player or sound off, the
                                    // toast and dialog below still happen. start() is called on
                                    // whatever state the caller's MediaPlayer is in.
                                    if (SoundManager.isSoundEnabled && adminPopupSound != null) {
                                        adminPopupSound.start()
                                    }
                                    // The toast uses the context passed in at construction and is
                                    // shown on every eighth tap, independent of the sound check.
                                    Toast.makeText(
                                        context,
                                        "You have activated admin/developer mode!",
                                        Toast.LENGTH_SHORT,
                                    ).show()
                                    // Sets the flag only. Rendering the admin dialog and closing
                                    // it happen wherever showAdminDialog is observed.
                                    showAdminDialog.value = true
                                }
                            },
                        ),
                contentScale = ContentScale.Crop,
            )
            // A fixed 16.dp gap separates the logo from the title. The title uses softWrap = false
            // with maxLines = 1, so on a narrow screen the 32.sp text overflows its single line
            // instead of wrapping.
            Spacer(modifier = Modifier.height(16.dp))
            // Game title
            Text(
                text = "Button Smasher",
                color = Color.White,
                fontSize = 32.sp,
                textAlign = TextAlign.Center,
                softWrap = false,
                maxLines = 1,
            )
            // The second flexible spacer sits between the title and the Play button. The button
            // below fills the full width at 80.dp tall and calls onPlayClicked directly with no
            // checks of its own.
            Spacer(modifier = Modifier.weight(1f))
            // Large centered play button
            Button(
                onClick = onPlayClicked,
                modifier = Modifier.fillMaxWidth().height(80.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color.Blue, contentColor = Color.White),
                shape = RoundedCornerShape(16.dp),
            ) {
                // The label sets its own 28.sp size. Its text color comes from the button's
                // contentColor (white) rather than being set here.
                Text(
                    text = "Play",
                    fontSize = 28.sp,
                )
            }
            // The trailing flexible spacer sits below the Play button and carries the same weight
            // as the other two spacers.
            Spacer(modifier = Modifier.weight(1f))
        }
    }
}
