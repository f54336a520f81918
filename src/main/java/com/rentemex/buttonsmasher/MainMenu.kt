/*
 * Builds the main menu screen and keeps all of its UI state in remembered holders: dialog and
 * dropdown flags, the loaded username, the logo click count, and the admin password and error.
 * Those holders go, with the navigation callbacks, into a MainMenuColumnContent whose invoke runs
 * inside a Column. Anything down there that flips showInfoDialog or showAdminDialog makes the
 * matching dialog below appear. The username is fetched from Firestore users/{uid} once per
 * signed-in uid and shown by accountMenuItems. Sign Out there clears it, which makes MainMenu
 * re-read auth.currentUser. The admin popup sound is created once and released when the menu
 * leaves composition.
 */
package com.rentemex.buttonsmasher

import android.media.MediaPlayer
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FirebaseFirestore

@Composable
fun MainMenu(
    onPlayClick: () -> Unit,
    onSettingsClick: () -> Unit,
    onAccountClick: () -> Unit,
    onLeaderboardClick: () -> Unit,
    onStoreClick: () -> Unit,
    onSearchClick: () -> Unit,
    onAdminClick: () -> Unit,
    onSoundToggle: () -> Unit,
    onUpdateLogClick: () -> Unit,
    onEventsClick: () -> Unit,
    onPurchaseManagementClick: () -> Unit,
    onButtonAiClick: () -> Unit
) {
    val context = LocalContext.current
    val auth = FirebaseAuth.getInstance()
    val showInfoDialog = remember { mutableStateOf(false) }
    val moreMenuExpanded = remember { mutableStateOf(false) }
    val accountMenuExpanded = remember { mutableStateOf(false) }
    // Never equal, so Sign Out recomposes even when no username was loaded.
    val username = remember { mutableStateOf("", neverEqualPolicy()) }
    val logoClickCount = remember { mutableIntStateOf(0) }
    val showAdminDialog = remember { mutableStateOf(false) }
    val adminPassword = remember { mutableStateOf("") }
    val adminError = remember { mutableStateOf("") }
    // Sign Out clears the username; reading it here recomposes the menu with the signed-out user.
    val currentUser = username.value.let { auth.currentUser }
    // MediaPlayer.create gives null, or throws on some hosts, when the clip can't be prepared.
    val adminPopupSound = remember { runCatching { MediaPlayer.create(context, R.raw.adminpopup) }.getOrNull() }
    // Keyed on Unit, so this runs once per time the menu enters composition. Its onDispose frees
    // the player's native resources when the menu goes away. The safe call covers the null that a
    // failed create leaves.
    DisposableEffect(Unit) {
        onDispose { adminPopupSound?.release() }
    }
    // Keyed on the uid, so the fetch repeats only when another user signs in. A null user fetches
    // nothing and leaves username as Sign Out set it. The listener writes asynchronously: a
    // missing document or field gives "", and a failed read leaves username unchanged.
    LaunchedEffect(currentUser?.uid) {
        currentUser?.let { user ->
            FirebaseFirestore.getInstance().collection("users").document(user.uid).get()
                .addOnSuccessListener { document -> username.value = document.getString("username") ?: "" }
        }
    }

    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // showAllOptions comes from the measured width. A 720dp-wide window gives true and a 411dp
        // phone gives false, so the column can drop items on narrow screens.
        val columnContent = MainMenuColumnContent(
            adminPopupSound = adminPopupSound,
            context = context,
            onPlayClicked = onPlayClick,
            onToggleSound = onSoundToggle,
            showInfoDialog = showInfoDialog,
            showAllOptions = maxWidth >= 600.dp,
            onStoreClicked = onStoreClick,
            onLeaderboardClicked = onLeaderboardClick,
            onButtonAiClicked = onButtonAiClick,
            onSearchClicked = onSearchClick,
            onOpenEvents = onEventsClick,
            onOpenUpdateLog = onUpdateLogClick,
            onSettingsClicked = onSettingsClick,
            moreMenuExpanded = moreMenuExpanded,
            onPurchaseManagementClicked = onPurchaseManagementClick,
            currentUser = currentUser,
            onAccountClicked = onAccountClick,
            accountMenuExpanded = accountMenuExpanded,
            auth = auth,
            username = username,
            logoClickCount = logoClickCount,
            showAdminDialog = showAdminDialog
        )
        Column { with(columnContent) { invoke() } }
    }

    // The dialog closes either by dismissal or by Close, both clearing the same flag that the
    // column content sets. The version shown comes from BuildConfig at build time.
    if (showInfoDialog.value) {
        AlertDialog(
            onDismissRequest = { showInfoDialog.value = false },
            title = { Text("Button Smasher") },
            text = { Text("Version ${BuildConfig.VERSION_NAME}") },
            confirmButton = { TextButton(onClick = { showInfoDialog.value = false }) { Text("Close") } }
        )
    }

    // Checking the password is left to MainMenuAdminButton, which gets onAdminClick, the sound and
    // the password, dialog and error holders. Cancel and dismissal only hide the dialog, so the
    // typed password and any error stay for the next opening.
    if (showAdminDialog.value) {
        AlertDialog(
            onDismissRequest = { showAdminDialog.value = false },
            title = { Text("Admin Login") },
            text = {
                Column {
                    OutlinedTextField(
                        value = adminPassword.value,
                        onValueChange = { adminPassword.value = it },
                        label = { Text("Password") },
                        visualTransformation = PasswordVisualTransformation(),
                        singleLine = true
                    )
                    if (adminError.value.isNotEmpty()) Text(adminError.value, color = Color.Red)
                }
            },
            confirmButton = {
                MainMenuAdminButton(onAdminClick, adminPopupSound, adminPassword, showAdminDialog, adminError)
            },
            dismissButton = { TextButton(onClick = { showAdminDialog.value = false }) { Text("Cancel") } }
        )
    }
}

// Items of the account dropdown; each one closes the menu.
@Composable
internal fun ColumnScope.accountMenuItems(
    onAccountClicked: () -> Unit,
    onSettingsClicked: () -> Unit,
    auth: FirebaseAuth,
    currentUser: FirebaseUser?,
    username: MutableState<String>,
    accountMenuExpanded: MutableState<Boolean>,
) {
    // The header shows the loaded username. When that is empty it shows the account email, and
    // with no user it shows an empty string. Tapping it only closes the menu.
    DropdownMenuItem(
        text = { Text(username.value.ifEmpty { currentUser?.email ?: "" }) },
        onClick = { accountMenuExpanded.value = false }
    )
    DropdownMenuItem(
        text = { Text("Profile") },
        onClick = {
            accountMenuExpanded.value = false
            onAccountClicked()
        }
    )
    DropdownMenuItem(
        text = { Text("Settings") },
        onClick = {
            accountMenuExpanded.value = false
            onSettingsClicked()
        }
    )
    // signOut runs before username is cleared. The never-equal write then forces MainMenu to
    // recompose, and there auth.currentUser is already null, so the signed-out state shows at
    // once.
    DropdownMenuItem(
        text = { Text("Sign Out") },
        onClick = {
            accountMenuExpanded.value = false
            auth.signOut()
            username.value = ""
        }
    )
}
