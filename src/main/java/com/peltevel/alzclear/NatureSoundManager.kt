/*
 * Plays nature sound clips at random intervals, running one coroutine loop on an IO scope for each
 * enabled sound. toggleSound starts or cancels the loop for a sound id, players keeps the running
 * jobs, and stopAll cancels all of them. Each loop waits a random pause, then plays the raw
 * resource named in soundResources once through a new MediaPlayer.
 */
package com.peltevel.alzclear

import android.content.Context
import android.media.MediaPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.random.Random

class NatureSoundManager(private val context: Context) {
    private val scope = CoroutineScope(Dispatchers.IO + Job())
    private val players = mutableMapOf<Int, Job>()

    private val soundResources = mapOf(
        R.string.sound_rain to "rain",
        R.string.sound_wind to "wind",
        R.string.sound_thunder to "thunder",
        R.string.sound_birds to "birds"
    )

    fun toggleSound(soundId: Int, isEnabled: Boolean) {
        if (isEnabled) {
            // Enabling an id that is already running does nothing, so an id never has two loops.
            if (players[soundId] == null) {
                players[soundId] = scope.launch { runSoundLoop(soundId) }
            }
        } else {
            // Cancelling stops later clips, but a clip that is already playing runs to its end.
            players[soundId]?.cancel()
            players.remove(soundId)
        }
    }

    private suspend fun runSoundLoop(soundId: Int) {
        // An id missing from the map, or a raw resource that does not exist (identifier 0), ends
        // the loop without playing.
        val resName = soundResources[soundId] ?: return
        val resId = context.resources.getIdentifier(resName, "raw", context.packageName)
        if (resId == 0) return

        while (currentCoroutineContext().isActive) {
            // Promíchání (Shuffle / Jitter): Prodleva mezi jednotlivými tóny
            val pauseDuration = Random.nextLong(15000, 80000)
            delay(pauseDuration)

            if (!currentCoroutineContext().isActive) break

            try {
                val mediaPlayer = MediaPlayer.create(context, resId)
                // Each player releases itself when its clip finishes, and a null from create plays
                // nothing.
                mediaPlayer?.setOnCompletionListener { it.release() }
                mediaPlayer?.start()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun stopAll() {
        players.values.forEach { it.cancel() }
        players.clear()
    }
}
