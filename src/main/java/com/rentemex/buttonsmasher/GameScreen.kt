/*
 * Runs a timed button-smashing round in Compose. GameScreen holds all round state (score, XP,
 * timer, pause, a fixed pool of button records) and passes it down to a top bar, a play area and
 * an overlay as values and callbacks. Entries in the pool are shown and hidden, never added or
 * removed, and placeNewButton reveals the first hidden one at a random spot that overlaps no
 * visible button inside the measured play area. The play area reports its size upward, and that
 * size sets the button size and lets placement start once width and height are non-zero. Hits from
 * taps or the space key raise the score, which drives XP and extra spawns. When the timer reaches
 * zero the round ends, the score goes to Play Games, and it is written to Firestore if it beats
 * the stored one.
 */
package com.rentemex.buttonsmasher

import android.app.Activity
import android.media.MediaPlayer
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.delay
import kotlin.random.Random

/**
 * Number of buttons shown when a round starts or restarts; the score effect also uses it as the
 * threshold for spawning one or two extra buttons.
 */
const val INITIAL_BUTTONS = 4
/**
 * Size of the button pool, which caps how many buttons can be visible at once, since
 * placeNewButton does nothing when no hidden entry is left.
 */
const val MAX_BUTTONS = 30

@Composable
fun GameScreen(
    onGoToMainMenu: () -> Unit,
    onToggleSound: () -> Unit,
    onGameEnd: () -> Unit
) {
    val context = LocalContext.current

    // Game state
    var isPaused by remember { mutableStateOf(false) }
    var score by remember { mutableIntStateOf(0) }
    var xp by remember { mutableIntStateOf(0) }
    // Round length in seconds; resetGame sets the same 30 on its own, so both places must change
    // together.
    var timeLeft by remember { mutableIntStateOf(30) }
    val focusRequester = remember { FocusRequester() }
    var showGameOverDialog by remember { mutableStateOf(false) }

    // The pool is built once and kept across recompositions and resets; each entry gets its index
    // as it is added.
    val buttons = remember {
        mutableStateListOf<ButtonData>().apply {
            repeat(MAX_BUTTONS) { i ->
                add(ButtonData(i))
            }
        }
    }
    var madeLeaderboard by remember { mutableStateOf(false) }
    val auth = FirebaseAuth.getInstance()
    val firestore = FirebaseFirestore.getInstance()
    // MediaPlayer.create returns null when it can't build a player, so buttonHitSound may be null
    // from either path, and every use goes through a safe call.
    val buttonHitSound = remember {
        var mp: MediaPlayer? = null
        try {
            mp = MediaPlayer.create(context, R.raw.buttonhit)
        } catch (e: Exception) {
            // The game runs without sound if the clip can't be loaded
        }
        mp
    }

    // We'll track the container width/height so we can place buttons
    val containerWidthState = remember { mutableStateOf(0.dp) }
    val containerHeightState = remember { mutableStateOf(0.dp) }
    // The delegated vars write through to the same holders that placeNewButton receives, so a size
    // reported by the play area is seen by placement on its next call.
    var containerWidth by containerWidthState
    var containerHeight by containerHeightState

    // Width 400dp gives 50dp, clamped up to 60dp; 720dp gives 90dp; 1200dp gives 150dp, clamped
    // down to 120dp. Before the first measurement the width is 0, so the size is 60dp.
    val buttonSize = (containerWidth / 8).coerceIn(60.dp, 120.dp)

    // The local wrapper is re-created on each recomposition, so it uses that composition's
    // buttonSize and the shared size holders.
    fun placeNewButton() = placeNewButton(buttons, containerWidthState, containerHeightState, buttonSize)

    // Setting timeLeft back to 30 flips the timer effect's key back to true, which restarts the
    // countdown. Clearing showGameOverDialog and isPaused removes the overlay and the blur.
    fun resetGame() {
        score = 0
        xp = 0
        timeLeft = 30
        isPaused = false
        madeLeaderboard = false
        showGameOverDialog = false

        // Hide all buttons
        buttons.forEach { it.isVisible = false }

        // Re-show the initial buttons
        repeat(INITIAL_BUTTONS) {
            // All entries are hidden first, so placement starts again from the front of the pool
            // and checks overlap only against the new buttons.
            placeNewButton()
        }
    }

    DisposableEffect(Unit) {
        onDispose {
            // Frees the player when GameScreen leaves composition; until then the same player is
            // reused for every hit.
            buttonHitSound?.release()
        }
    }

    // Timer
    LaunchedEffect(!isPaused && timeLeft > 0) {
        // The effect is keyed on a single boolean, so it relaunches on pause, on resume, at
        // time-out and after a reset. Each launch takes focus back for the space key.
        focusRequester.requestFocus()

        // Pausing relaunches the loop with a fresh one-second delay, so a partly elapsed second is
        // dropped. While paused the loop keeps waking but skips the decrement.
        while (timeLeft > 0) {
            delay(1000)
            if (!isPaused) {
                timeLeft--
            }
        }
    }

    // Award XP and spawn extra buttons once the score reaches 2
    LaunchedEffect(score) {
        if (score >= 2) {
            // Integer division gives 5 XP per two points: score 7 gives 7 / 2 = 3, times 5, so 15.
            xp = score / 2 * 5
            var buttonsNeeded = 2
            // A tap has already placed a replacement, so 4 visible buttons at score 2 become 5. A
            // space-key hit places none, so 3 visible buttons get 2 new ones.
            if (buttons.count { it.isVisible } >= INITIAL_BUTTONS) {
                buttonsNeeded = 1
            }
            repeat(buttonsNeeded) {
                placeNewButton()
            }
            // If the placements above found no free spot and the screen is empty, one more attempt
            // is made so play can go on.
            if (!buttons.any { it.isVisible }) {
                placeNewButton()
            }
        }
    }

    // Game Over
    LaunchedEffect(timeLeft) {
        // The effect runs on every tick but acts only at zero. Resetting to 30 runs it again
        // without effect.
        if (timeLeft == 0) {
            showGameOverDialog = true
            onGameEnd()
            // check for highest score in firebase
            if (auth.currentUser != null) {
                val playerUID = auth.currentUser!!.uid
                // Asks Play Games to record the score; when its callback reports true,
                // madeLeaderboard makes the overlay show the leaderboard line.
                PlayGamesManager.submitScore(
                    context as Activity,
                    context.getString(R.string.leaderboard_id),
                    score.toLong()
                ) {
                        madeTop30 ->
                    if (madeTop30){
                        madeLeaderboard = true
                    }
                }
                // Reads the stored "score" field; a missing field becomes 0. The update is sent
                // only when this round beats it, so the document keeps the player's best score.
                firestore.collection("users")
                    .document(playerUID)
                    .get()
                    .addOnSuccessListener { document ->
                        val highestScore = document.getLong("score")?.toInt() ?: 0
                        if (score > highestScore) {
                            firestore.collection("users")
                                .document(playerUID)
                                .update("score", score)
                        }
                    }
            }
        }
    }

    // The whole game layer is blurred while the pause or game-over overlay is up.
    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .then(if (!isPaused && !showGameOverDialog) Modifier else Modifier.blur(20.dp)),
        topBar = {
            GameScreenTopAppBar(
                timeLeft = timeLeft,
                score = score,
                xp = xp,
                onToggleSound = onToggleSound,
                onPause = { isPaused = true },
                onGoToMainMenu = onGoToMainMenu
            )
        },
        content = { padding ->
            GameScreenContent(
                modifier = Modifier.padding(padding),
                buttons = buttons,
                isPaused = isPaused,
                timeLeft = timeLeft,
                buttonHitSound = buttonHitSound,
                score = score,
                onScoreChange = { newScore ->
                    score = newScore
                },
                containerWidth = containerWidth,
                onContainerWidthChange = { width ->
                    containerWidth = width
                },
                containerHeight = containerHeight,
                onContainerHeightChange = { height ->
                    containerHeight = height
                },
                buttonSize = buttonSize,
                placeNewButton = {
                    placeNewButton()
                },
                focusRequester = focusRequester
            )
        }
    )

    // Drawn after the Scaffold, so the overlay sits on top of the blurred game and takes the
    // input.
    if (isPaused || showGameOverDialog) {
        PauseAndGameOverOverlay(
            isPaused = isPaused,
            showGameOver = showGameOverDialog,
            madeLeaderboard = madeLeaderboard,
            score = score,
            xp = xp,
            timeLeft = timeLeft,
            onReset = {
                resetGame()
            },
            onResume = { isPaused = false },
            onGoToMainMenu = onGoToMainMenu
        )
    }
}

/**
 * Shows the first hidden button at a random spot that overlaps no visible button. Takes the size
 * holders so the container size is read at call time.
 */
internal fun placeNewButton(
    buttons: List<ButtonData>,
    containerWidth: MutableState<Dp>,
    containerHeight: MutableState<Dp>,
    buttonSize: Dp
) {
    // Before the play area is measured there is nowhere to place a button, so the call returns
    // without effect.
    if (containerWidth.value == 0.dp || containerHeight.value == 0.dp) return

    // Find first non-visible
    val newBtn = buttons.find { !it.isVisible } ?: return

    // Attempt random placement up to 21 times; skip placing if none fits
    val maxX = (containerWidth.value - buttonSize).value.coerceAtLeast(0f)
    // The range keeps the whole button inside: a 360x600dp area with 60dp buttons gives x in [0,
    // 300) and y in [0, 540). An area smaller than the button clamps to 0, which pins the button
    // to the corner.
    val maxY = (containerHeight.value - buttonSize).value.coerceAtLeast(0f)

    val maxTries = 21

    repeat(maxTries) {
        val tryX = (Random.nextFloat() * maxX).dp
        val tryY = (Random.nextFloat() * maxY).dp

        // Check overlap with other visible buttons
        val overlaps = buttons.filter { it.isVisible }
            .any { other ->
                doButtonsOverlap(tryX, tryY, other.xOffset, other.yOffset, buttonSize)
            }
        // Only visible buttons are checked, and newBtn is still hidden, so it is never tested
        // against itself. If every try overlaps, the entry stays hidden and the caller is not
        // told.
        if (!overlaps) {
            // Found a good spot
            newBtn.isVisible = true
            newBtn.xOffset = tryX
            newBtn.yOffset = tryY
            // A hit leaves scale at 1.2, so it is set back to 1 here before the button shows
            // again.
            newBtn.scale = 1f
            return
        }
    }
}

/**
 * Every button has the same size, so one square test serves. Touching edges don't count: x1 = 0,
 * x2 = 60 and size 60 give 60 <= 60, so no overlap.
 */
private fun doButtonsOverlap(
    x1: Dp, y1: Dp,
    x2: Dp, y2: Dp,
    size: Dp
): Boolean {
    // Simple bounding-box overlap test
    return !(x1 + size <= x2 || x2 + size <= x1 || y1 + size <= y2 || y2 + size <= y1)
}

/**
 * Stateless bar that shows the three counters and forwards its three clicks to the caller.
 */
@Composable
fun GameScreenTopAppBar(
    timeLeft: Int,
    score: Int,
    xp: Int,
    onToggleSound: () -> Unit,
    onPause: () -> Unit,
    onGoToMainMenu: () -> Unit
) {
    CenterAlignedTopAppBar(
        title = {
            Text(
                text = "Time: $timeLeft | Score: $score | XP: $xp",
                color = Color.White,
                fontSize = 16.sp
            )
        },
        navigationIcon = {
            IconButton(onClick = onGoToMainMenu) {
                Icon(Icons.Filled.Home, contentDescription = "Go to Main Menu")
            }
        },
        actions = {
            Row {
                IconButton(onClick = onToggleSound) {
                    Icon(Icons.Filled.MusicNote, contentDescription = "Toggle Sound")
                }
                IconButton(onClick = onPause) {
                    Icon(Icons.Filled.Pause, contentDescription = "Pause")
                }
            }
        },
        colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
            containerColor = Color.DarkGray.copy(alpha = 0.8f)
        )
    )
}

/**
 * Keeps no round state itself; hits, sizes and placement go back to GameScreen through the
 * callbacks.
 */
@Composable
fun GameScreenContent(
    modifier: Modifier = Modifier,
    buttons: List<ButtonData>,
    isPaused: Boolean,
    timeLeft: Int,
    buttonHitSound: MediaPlayer?,
    score: Int,
    onScoreChange: (Int) -> Unit,
    containerWidth: Dp,
    onContainerWidthChange: (Dp) -> Unit,
    containerHeight: Dp,
    onContainerHeightChange: (Dp) -> Unit,
    buttonSize: Dp,
    placeNewButton: () -> Unit,
    focusRequester: FocusRequester
) {
    Column(
        modifier = modifier
            .fillMaxSize()
    ) {
        // game area; BoxWithConstraints lets us read our width/height in Dp
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .weight(1f)
                .focusRequester(focusRequester)
                .focusable()
                .onKeyEvent { keyEvent ->
                    if (keyEvent.key == Key.Spacebar) {
                        // Space events are consumed even when ignored (paused, out of time, or not
                        // a key-down), so one press scores once and never reaches other handlers.
                        if (isPaused || timeLeft <=0 || keyEvent.type != KeyEventType.KeyDown){
                            return@onKeyEvent true
                        }
                        // Find a visible button, e.g. the first
                        val visibleBtn = buttons.firstOrNull { it.isVisible }
                        // A space hit takes the first visible entry in pool order and places no
                        // replacement; the score effect in GameScreen tops the board up.
                        if (visibleBtn != null) {
                            if (SoundManager.isSoundEnabled) {
                                buttonHitSound?.start()
                            }
                            onScoreChange(score + 1)
                            visibleBtn.isVisible = false
                            visibleBtn.scale = 1.2f
                        }
                        true
                    } else {
                        false
                    }
                }
        ) {
            // Grab the container size
            onContainerWidthChange(maxWidth)
            // The measured size is written on each composition, so the parent's holders follow
            // size changes. Writing an equal value again leaves the state unchanged.
            onContainerHeightChange(maxHeight)

            // Place initial buttons if needed
            LaunchedEffect(containerWidth, containerHeight) {
                // Fills an empty board once the width is known, both at first layout and whenever
                // the board is empty when the size changes; placeNewButton itself also checks the
                // height.
                if (containerWidth > 0.dp && buttons.none { it.isVisible }) {
                    repeat(INITIAL_BUTTONS) {
                        placeNewButton()
                    }
                }
            }

            // Show the visible buttons
            buttons.forEach { btnData ->
                if (btnData.isVisible) {
                    // Animates toward the entry's scale, which placement sets to 1.
                    val animatedScale by animateFloatAsState(btnData.scale, label = "")
                    IconButton(
                        onClick = {
                            if (isPaused || timeLeft <= 0) {
                                // Taps after time-out or while paused are dropped without scoring.
                                return@IconButton
                            }
                            if (SoundManager.isSoundEnabled) {
                                // Plays only when SoundManager's flag is set; a null player is
                                // skipped.
                                buttonHitSound?.start()
                            }
                            onScoreChange(score + 1)
                            btnData.isVisible = false
                            btnData.scale = 1.2f

                            // place new button
                            placeNewButton()
                            // A click can move focus to the button just hidden; the space key needs it here
                            focusRequester.requestFocus()
                        },
                        modifier = Modifier
                            .offset(btnData.xOffset, btnData.yOffset)
                            .size(buttonSize)
                            .graphicsLayer(
                                scaleX = animatedScale,
                                scaleY = animatedScale
                            )
                    ) {
                        // A solid circle with a word on it, so the button shows on the dark background
                        Box(
                            modifier = Modifier.fillMaxSize().background(Color.Red, CircleShape),
                            contentAlignment = Alignment.Center
                        ) {
                            Text("Smash", color = Color.White, fontSize = 12.sp)
                        }
                    }
                }
            }
        }
    }
}

/**
 * One full-screen layer serves both the pause and the game-over state, chosen by the two flags.
 */
@Composable
fun PauseAndGameOverOverlay(
    isPaused: Boolean,
    showGameOver: Boolean,
    madeLeaderboard: Boolean,
    score: Int,
    xp: Int,
    timeLeft: Int,
    onReset: () -> Unit,
    onResume: () -> Unit,
    onGoToMainMenu: () -> Unit
) {
    Surface(
        modifier = Modifier
            .fillMaxSize(),
        color = Color.Black.copy(alpha = 0.6f)
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            val buttonColors = ButtonDefaults.buttonColors(
                containerColor = Color.Blue,
                contentColor = Color.White
            )

            // Game over takes precedence, so if both flags are set only the game-over content
            // shows.
            if (showGameOver) {
                Text(
                    "Game Over!",
                    color = Color.White,
                    fontSize = 32.sp
                )
                if (madeLeaderboard) {
                    Spacer(modifier = Modifier.height(16.dp))
                    Text(
                        "You made the leaderboard!",
                        color = Color.Green,
                        fontSize = 24.sp
                    )
                }
                Spacer(modifier = Modifier.height(16.dp))
                Button(
                    onClick = onReset,
                    modifier = Modifier.fillMaxWidth(0.6f),
                    colors = buttonColors
                ) {
                    Text("Play Again")
                }
                Spacer(modifier = Modifier.height(16.dp))
            } else {
                Text(
                    "Paused",
                    color = Color.White,
                    fontSize = 32.sp
                )
                Spacer(modifier = Modifier.height(16.dp))
                Text(
                    "Time: $timeLeft | Score: $score | XP: $xp",
                    color = Color.White,
                    fontSize = 16.sp
                )
                Spacer(modifier = Modifier.height(32.dp))
                Button(
                    onClick = onResume,
                    modifier = Modifier.fillMaxWidth(0.6f),
                    colors = buttonColors
                ) {
                    Text("Resume")
                }
                Spacer(modifier = Modifier.height(16.dp))
            }

            // Shown in both states, so the player can leave from either.
            Button(
                onClick = onGoToMainMenu,
                modifier = Modifier.fillMaxWidth(0.6f),
                colors = buttonColors
            ) {
                Text("Main Menu")
            }
        }
    }
}
