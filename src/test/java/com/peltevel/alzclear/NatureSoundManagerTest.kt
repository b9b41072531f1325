/*
 * Checks how the sound manager tracks its looping sounds by reading its private players map, which
 * maps each sound id to a coroutine Job. Toggling a sound on twice keeps one loop, stopAll cancels
 * and clears every loop, and new sounds can still start afterwards.
 */
package com.peltevel.alzclear

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.util.ReflectionHelpers

@RunWith(AndroidJUnit4::class)
class NatureSoundManagerTest {
    private val manager = NatureSoundManager(ApplicationProvider.getApplicationContext())
    /**
     * Reflection hands back the manager's own map, not a copy, so every later read here sees its
     * current entries.
     */
    private val players: Map<Int, Job> = ReflectionHelpers.getField(manager, "players")

    @Test
    fun oneLoopPerSoundAndStopAllCancelsEveryLoopButAllowsANewOne() {
        manager.toggleSound(R.string.sound_rain, true)
        val rain = players.getValue(R.string.sound_rain)
        manager.toggleSound(R.string.sound_rain, true)
        manager.toggleSound(R.string.sound_birds, true)
        // Rain's Job is unchanged, so the second toggle on rain neither replaced nor restarted its
        // loop.
        assertEquals(rain, players[R.string.sound_rain])
        val loops = players.values.toList()
        assertEquals(2, loops.size)

        manager.stopAll()
        assertTrue(players.isEmpty() && loops.all { it.isCancelled })
        manager.toggleSound(R.string.sound_wind, true)
        assertTrue(players.getValue(R.string.sound_wind).isActive)
        manager.toggleSound(R.string.sound_wind, false)
        assertTrue(players.isEmpty())
    }
}
