/*
 * Holds the app-wide objects and drives both kinds of session. onCreate builds the database, audio
 * generator, nature-sound manager and settings, restores the selected track, then shows App, whose
 * bottom bar switches between five screens. startGamma starts a FlickerRenderer and the audio
 * generator together and stopGamma stops both; the renderer's end callback writes the log.
 * startTheta and stopTheta run audio alone on a timer and write the log on stop. The music
 * functions keep the files in filesDir, the rows in custom_music and the generator's current track
 * in step.
 */
package com.peltevel.alzclear

import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.lifecycleScope
import androidx.room.Room
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Gamma flicker and audio modulation rate in Hz, also stored as the log's targetFrequency.
 */
const val GAMMA_FREQUENCY = 40.0
/** Theta band, 4 to 8 Hz. */
const val THETA_FREQUENCY = 6.0
/**
 * Fade lengths passed to the generator as sessionFadeMs: 10 s for Gamma, 60 s for Theta.
 */
const val GAMMA_FADE_MS = 10_000L
const val THETA_FADE_MS = 60_000L
/**
 * Stored in SessionLog.sessionType; HistoryScreen compares it with SESSION_THETA to show the timer
 * line.
 */
const val SESSION_GAMMA = "GAMMA"
const val SESSION_THETA = "THETA"

/**
 * Creates the app's objects once (database, audio generator, nature sounds, settings), runs the
 * Gamma and Theta sessions and shows the five screens.
 */
class MainActivity : ComponentActivity() {
    /**
     * Set in onCreate before setContent, so composables can read them; reading one earlier throws.
     */
    lateinit var db: AppDatabase
    lateinit var audioGenerator: AudioGenerator
    lateinit var natureSoundManager: NatureSoundManager
    lateinit var settings: SessionSettings

    /** Non-null while a Gamma session flickers. */
    var flickerRenderer by mutableStateOf<FlickerRenderer?>(null)
    /**
     * Latest frame rate from the renderer's stats callback, shown on the Gamma screen.
     */
    var fps by mutableFloatStateOf(0f)
    /**
     * Set by the renderer's onLowRefreshRate callback; GammaScreen shows a dialog until it is
     * cleared.
     */
    var lowRefreshRate by mutableStateOf(false)

    /**
     * Compose state for the Theta screen; thetaFinished becomes true only through an automatic
     * stop.
     */
    var thetaRunning by mutableStateOf(false)
    var thetaFinished by mutableStateOf(false)
    /** Minutes, for the log. */
    private var thetaStartDelay = 0
    private var thetaStopAfter = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        db = Room.databaseBuilder(applicationContext, AppDatabase::class.java, "alzclear.db").build()
        audioGenerator = AudioGenerator(applicationContext)
        natureSoundManager = NatureSoundManager(applicationContext)
        settings = SessionSettings(audioGenerator)
        // Restores the selected track once at startup; with no selected row, the generator keeps
        // the track it started with.
        lifecycleScope.launch {
            db.customMusicDao().getSelectedMusic()?.let { useMusicFile(it.fileName) }
        }
        setContent { MaterialTheme { App(this) } }
    }

    override fun onDestroy() {
        // Stops flicker, audio and nature sounds before the database is closed.
        flickerRenderer?.stopFlicker()
        audioGenerator.stop()
        natureSoundManager.stopAll()
        db.close()
        super.onDestroy()
    }

    /**
     * Turns on each nature sound chosen in settings; the stop paths turn them all off with
     * stopAll.
     */
    private fun startNatureSounds() = settings.natureSounds.forEach { natureSoundManager.toggleSound(it, true) }

    /**
     * The insert is launched in lifecycleScope and callers do not wait for it.
     */
    private fun saveLog(log: SessionLog) {
        lifecycleScope.launch { db.sessionLogDao().insert(log) }
    }

    fun startGamma() {
        val s = settings
        // Assigning the started renderer to flickerRenderer switches GammaScreen to the
        // full-screen view and hides the navigation bar.
        flickerRenderer = FlickerRenderer(this).apply {
            targetFrequency = GAMMA_FREQUENCY
            colorA = s.colorA
            colorB = s.colorB
            useSplitScreen = s.useSplitScreen
            // Builds the log from the settings captured in s plus the renderer's stats; colours
            // are kept only in expert mode.
            onSessionEnded = { glitchCount, fpsDropCount, avgFps, durationMs ->
                val perf = PerformanceData(glitchCount, fpsDropCount, avgFps, durationMs)
                saveLog(s.toLog(SESSION_GAMMA, GAMMA_FREQUENCY, perf.durationMs).copy(
                    useSplitScreen = s.useSplitScreen,
                    colorHexA = if (s.isExpertMode) colorHex(s.colorA) else null,
                    colorHexB = if (s.isExpertMode) colorHex(s.colorB) else null,
                    glitches = perf.glitches,
                    averageFps = perf.averageFps
                ))
            }
            // The second stats value is ignored; only the fps readout is kept.
            onStatsUpdate = { actualFps, _ -> fps = actualFps }
            onLowRefreshRate = { lowRefreshRate = true }
            startFlicker()
        }
        val now = System.currentTimeMillis()
        audioGenerator.apply {
            s.applyTo(this)
            isThetaSession = false
            modulationFrequency = GAMMA_FREQUENCY
            // A timer of 0 leaves start and end at 0. E.g. 20 minutes at now = T gives
            // sessionEndTime = T + 1,200,000 ms.
            sessionStartTime = if (s.timerMinutes > 0) now else 0L
            sessionEndTime = if (s.timerMinutes > 0) now + s.timerMinutes * 60_000L else 0L
            sessionFadeMs = GAMMA_FADE_MS
            fadeFactor = 1f
            // The generator may call this from another thread, so it is posted to the UI thread;
            // the null check makes it a no-op once the user has pressed stop.
            onAutoStop = { runOnUiThread { if (flickerRenderer != null) stopGamma() } }
            start()
        }
        startNatureSounds()
    }

    /**
     * Clearing flickerRenderer brings back the settings layout and the navigation bar.
     */
    fun stopGamma() {
        flickerRenderer?.stopFlicker()
        flickerRenderer = null
        audioGenerator.stop()
        natureSoundManager.stopAll()
    }

    /** A stop-after of 0 minutes starts nothing. */
    fun startTheta(startAfterMinutes: Int, stopAfterMinutes: Int) {
        if (stopAfterMinutes <= 0) return
        val now = System.currentTimeMillis()
        audioGenerator.apply {
            settings.applyTo(this)
            isThetaSession = true
            modulationFrequency = THETA_FREQUENCY
            // Delay and end are both measured from now: start 10 and stop 30 give a 600,000 ms
            // delay and an end 1,800,000 ms after now, so the stop time includes the delay.
            sessionStartDelayMs = startAfterMinutes * 60_000L
            sessionFadeMs = THETA_FADE_MS
            sessionStartTime = now
            sessionEndTime = now + stopAfterMinutes * 60_000L
            // An automatic end passes finished = true, which the Theta screen reads through
            // thetaFinished.
            onAutoStop = { runOnUiThread { stopTheta(finished = true) } }
            start()
        }
        startNatureSounds()
        // Kept for the log written in stopTheta.
        thetaStartDelay = startAfterMinutes
        thetaStopAfter = stopAfterMinutes
        thetaFinished = false
        thetaRunning = true
    }

    fun stopTheta(finished: Boolean) {
        // A stop while not running returns early, so a user stop followed by the auto-stop writes
        // a single log.
        if (!thetaRunning) return
        audioGenerator.stop()
        natureSoundManager.stopAll()
        thetaRunning = false
        thetaFinished = finished
        // Counts from the sessionStartTime set in startTheta, so any start delay is included.
        val durationMs = System.currentTimeMillis() - audioGenerator.sessionStartTime
        saveLog(settings.toLog(SESSION_THETA, THETA_FREQUENCY, durationMs)
            .copy(thetaStartDelay = thetaStartDelay, thetaStopAfter = thetaStopAfter))
    }

    /** null goes back to the default track. */
    fun useMusicFile(fileName: String?) {
        // The name is set before refreshMusic so the generator reloads from the new file.
        audioGenerator.customMusicFileName = fileName
        audioGenerator.refreshMusic()
    }

    suspend fun useMusic(music: CustomMusic?) {
        useMusicFile(music?.fileName)
        // Switches the generator first, then records the choice in custom_music, where MusicScreen
        // marks the selected row.
        db.customMusicDao().selectMusic(music?.id ?: 0)
    }

    /** Copies the picked audio into filesDir under a new name and lists it by its display name. */
    suspend fun importMusic(uri: Uri) {
        // The name lookup and the copy run on Dispatchers.IO; a row is inserted only if the copy
        // happened.
        val music = withContext(Dispatchers.IO) {
            // The name falls back from the display-name column to the URI's last path segment,
            // then to the whole URI string.
            val name = contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { if (it.moveToFirst()) it.getString(0) else null }
                ?: uri.lastPathSegment ?: uri.toString()
            // The stored file is named from the current time, not from the display name, which
            // lives only in the row.
            val fileName = "music_${System.currentTimeMillis()}"
            contentResolver.openInputStream(uri)?.use { input ->
                File(filesDir, fileName).outputStream().use { input.copyTo(it) }
            } ?: return@withContext null
            CustomMusic(name = name, fileName = fileName)
        } ?: return
        db.customMusicDao().insert(music)
    }

    suspend fun deleteMusic(music: CustomMusic) {
        db.customMusicDao().delete(music)
        // Also removes a .pcm file stored beside the track; File.delete just returns false when a
        // file is absent.
        File(filesDir, music.fileName).delete()
        File(filesDir, "${music.fileName}.pcm").delete()
        // Deleting the selected track switches back to the default through useMusic(null).
        if (music.isSelected) useMusic(null)
    }
}

@Composable
fun App(activity: MainActivity) {
    // Held with remember, so the chosen tab resets to Gamma when the activity is recreated.
    var current by remember { mutableStateOf<Screen>(Screen.Gamma) }
    val screens = listOf(Screen.Gamma, Screen.Theta, Screen.Music, Screen.History, Screen.Info)
    Scaffold(bottomBar = {
        if (activity.flickerRenderer == null) NavigationBar {
            screens.forEach { screen ->
                NavigationBarItem(
                    selected = screen == current,
                    onClick = { current = screen },
                    icon = { Icon(screen.icon, contentDescription = null) },
                    label = { Text(stringResource(screen.labelId)) }
                )
            }
        }
    }) { padding ->
        Box(Modifier.padding(padding)) {
            when (current) {
                Screen.Gamma -> GammaScreen(activity)
                Screen.Theta -> ThetaScreen(activity)
                Screen.Music -> MusicScreen(activity)
                // sessionLogDao() returns the cached instance, so remember(dao) in HistoryScreen
                // sees the same DAO on each recomposition.
                Screen.History -> HistoryScreen(activity.db.sessionLogDao())
                Screen.Info -> InfoScreen()
            }
        }
    }
}
