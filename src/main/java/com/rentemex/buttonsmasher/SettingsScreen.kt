/*
 * Draws the settings page as a scrolling list of cards, each laid out by SettingsItem from an
 * icon, a title, a subtitle and a composable action slot, with a bottom button that leaves the
 * page. The screen keeps no state of its own: the caller supplies every value shown and every
 * lambda a button calls, so navigation and changes happen outside it. The Firebase sign-in state
 * is read directly to fill the email card, to decide whether beta registration goes ahead and to
 * send verification emails. sendFeedbackEmail builds a mailto intent and opens it through the
 * system chooser.
 */
package com.rentemex.buttonsmasher

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.google.firebase.auth.FirebaseAuth

/**
 * Each parameter passes straight through to one card or button and none is stored or changed here,
 * so what is shown only changes when the caller recomposes this screen with new values.
 */
@Composable
fun SettingsScreen(
    onGoToMainMenu: () -> Unit,
    totalPlayTime: Long,
    onRegisterBeta: () -> Unit,
    onOpenDebug: () -> Unit,
    onChangeAgeClicked: () -> Unit,
    onParentalControlsClicked: () -> Unit,
    userAge: Int,
    ageChangesLeft: Int,
    parentalControlsEnabled: Boolean,
    onPurchaseManagementClicked: () -> Unit,
    onMyStatsClicked: () -> Unit
) {
    // Read on each composition rather than remembered; the email card reads currentUser from it
    // while composing, and the click handlers use the same instance when tapped.
    val auth = FirebaseAuth.getInstance()
    // Captured during composition for the same reason, so the click handlers below can pass it to
    // the toasts and to sendFeedbackEmail.
    val context = LocalContext.current

    // The continue button sits in the bottomBar slot, and the list applies paddingValues so its
    // last cards do not scroll under that button; the 64dp bottom padding lifts the button away
    // from the screen edge.
    Scaffold(modifier = Modifier.fillMaxSize(), bottomBar = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 64.dp),
            contentAlignment = Alignment.Center
        ) {
            Button(onClick = onGoToMainMenu) {
                Text(stringResource(R.string.continue_str))
            }
        }
    }) { paddingValues ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The empty action lambda leaves nothing at the right of this row, and the version
            // text comes from the build configuration.
            item {
                SettingsItem(
                    icon = Icons.Default.Info,
                    title = stringResource(R.string.about),
                    subtitle = "Version: ${BuildConfig.VERSION_NAME}",
                    action = {}
                )
            }
            item {
                SettingsItem(
                    icon = Icons.Default.Info,
                    title = "My Stats",
                    subtitle = "Tap to view your achievements",
                    action = {
                        Button(onClick = onMyStatsClicked) {
                            Text(stringResource(R.string.view_stats_settings))
                        }
                    }
                )
            }
            // Three cases for the subtitle: a signed-in user with an email shows that email, a
            // signed-in user whose email is null shows an empty string, and no signed-in user
            // shows the not logged in string.
            item {
                SettingsItem(
                    icon = Icons.Default.Info,
                    title = stringResource(R.string.verify_email),
                    subtitle = if (auth.currentUser != null) auth.currentUser?.email
                        ?: "" else stringResource(
                        R.string.not_logged_in
                    ),
                    action = {
                        Column(
                            horizontalAlignment = Alignment.End
                        ) {
                            // totalPlayTime is printed as the raw Long, with no unit conversion or
                            // formatting.
                            Text(
                                text = "Total play time: $totalPlayTime",
                                style = MaterialTheme.typography.bodySmall
                            )
                            // Comparing with false shows this button only for a signed-in user
                            // whose email is unverified; with no user the left side is null, null
                            // == false is false, and the button is hidden. The toast is attached
                            // only to success, so a failed send shows nothing.
                            if (auth.currentUser?.isEmailVerified == false) {
                                Button(
                                    onClick = {
                                        auth.currentUser?.sendEmailVerification()
                                            ?.addOnSuccessListener {
                                                Toast.makeText(
                                                    context,
                                                    "Verification email sent",
                                                    Toast.LENGTH_SHORT
                                                ).show()
                                            }
                                    },
                                    modifier = Modifier.padding(top = 8.dp)
                                ) {
                                    Text(stringResource(R.string.send_verification_email))
                                }
                            }
                            // Comparing with true sends a null user down the else branch as well,
                            // so a logged-out user gets the same toast as an unverified one and
                            // onRegisterBeta runs only for a verified user.
                            Button(onClick = {
                                if (auth.currentUser?.isEmailVerified == true) {
                                    onRegisterBeta()
                                } else {
                                    Toast.makeText(
                                        context,
                                        "Email needs to be verified.\nPlease check your spam folder.",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            })
                            {
                                // The label does not depend on verification: it reads as
                                // registered when AdManager.checkOG returns true for this auth and
                                // context or when the signed-in email equals the fixed address,
                                // and as the register prompt otherwise. The click behaviour is the
                                // same in both cases.
                                Text(
                                    text = if (AdManager.checkOG(auth, context) || auth.currentUser?.email == "tester@app.example") stringResource(
                                        R.string.registered_for_beta_testing_settings
                                    )
                                    else stringResource(R.string.register_for_beta_testing)
                                )
                            }
                        }
                    }
                )
            }
            item {
                SettingsItem(
                    icon = Icons.Default.Build,
                    title = stringResource(R.string.developer),
                    subtitle = stringResource(R.string.view_debug_menu),
                    action = {
                        Button(onClick = onOpenDebug) {
                            Text(stringResource(R.string.debug_options))
                        }
                    }
                )
            }
            // The subtitle shows ageChangesLeft as given and the button does not look at the
            // count, so any limit on age changes has to be enforced by onChangeAgeClicked.
            item {
                SettingsItem(
                    icon = Icons.Default.Person,
                    title = stringResource(R.string.age_category),
                    subtitle = "$ageChangesLeft changes left",
                    action = {
                        Button(onClick = onChangeAgeClicked) {
                            Text(stringResource(R.string.change_age))
                        }
                    }
                )
            }
            // The Enabled or Disabled text follows only the passed flag, and the button always
            // calls onParentalControlsClicked whatever the flag is.
            item {
                SettingsItem(
                    icon = Icons.Default.Build,
                    title = stringResource(R.string.parental_controls),
                    subtitle = if (parentalControlsEnabled) "Enabled" else "Disabled",
                    action = {
                        Button(onClick = onParentalControlsClicked) {
                            Text(stringResource(R.string.manage_controls))
                        }
                    }
                )
            }
            item {
                SettingsItem(
                    icon = Icons.Default.ShoppingCart,
                    title = stringResource(R.string.purchases),
                    subtitle = stringResource(R.string.view_restore_or_cancel),
                    action = {
                        Button(onClick = onPurchaseManagementClicked) {
                            Text(stringResource(R.string.manage_purchases))
                        }
                    }
                )
            }
            // The address shown here and the one sendFeedbackEmail puts in EXTRA_EMAIL are
            // separate literals, so changing one means changing the other too.
            item {
                SettingsItem(
                    icon = Icons.AutoMirrored.Default.Send,
                    title = stringResource(R.string.submit_feedback),
                    subtitle = "feedback@app.example",
                    action = {
                        Button(
                            onClick = {
                                sendFeedbackEmail(context)
                            }
                        ) {
                            Text(stringResource(R.string.send_feedback))
                        }
                    }
                )
            }
        }
    }
}

/**
 * Builds a SENDTO intent with a bare mailto URI and passes the recipient and subject as extras,
 * then starts it on whatever Context the caller gives.
 */
internal fun sendFeedbackEmail(context: Context) {
    val intent = Intent(Intent.ACTION_SENDTO).apply {
        data = Uri.parse("mailto:")  // Only email apps can handle this
        putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@app.example"))
        putExtra(Intent.EXTRA_SUBJECT, "Button Smasher Feedback")
    }

    // Wrapping the intent in createChooser makes the system show the app picker on every tap
    // instead of going straight to a default mail app.
    context.startActivity(
        Intent.createChooser(
            intent,
            "Send Feedback"
        )
    )  // Opens email app to send feedback
}

/**
 * Lays out one card: the icon and the title and subtitle column are grouped at the left, and the
 * action slot is pushed to the right by SpaceBetween. Because action is a composable lambda, a
 * caller can pass nothing, a single button or a whole column.
 */
@Composable
fun SettingsItem(
    icon: androidx.compose.ui.graphics.vector.ImageVector,
    title: String,
    subtitle: String,
    action: @Composable () -> Unit,
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // A null contentDescription marks the icon as decoration, so accessibility
                // services read the title and subtitle text instead.
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.padding(end = 16.dp)
                )
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(text = title, style = MaterialTheme.typography.titleMedium)
                    Text(
                        text = subtitle,
                        color = Color.Gray,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
            // Emitted last in the outer Row, so SpaceBetween puts it at the far end; with an empty
            // lambda only the left group remains.
            action()
        }
    }
}
