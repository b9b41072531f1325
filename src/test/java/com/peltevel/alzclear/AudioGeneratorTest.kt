/*
 * Tests AudioGenerator's session timing and music decoding under Robolectric. startSession sets
 * the theta flag, delay, fade and the real-clock start and end times, then starts playback. Tests
 * sleep to chosen points and compare thetaPhase with the generator's fadeFactor, or wait on the
 * stopped latch that onAutoStop releases. ShadowHeldExtractor holds a decode at setDataSource so a
 * music change can be made mid-decode. The track helper registers synthetic PCM with the shadow
 * extractor so decodeFileToPcm can be checked sample by sample.
 */
package com.peltevel.alzclear

import android.content.Context
import android.media.MediaExtractor
import android.media.MediaFormat
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.io.FileDescriptor
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.ShortBuffer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Holds the default track's decode at its start until the test lets it go on. */
@Implements(MediaExtractor::class)
class ShadowHeldExtractor : ShadowMediaExtractor() {
    /**
     * The latch lives in the companion, so it is one per JVM; once counted down it stays open for
     * any later user.
     */
    companion object {
        val go = CountDownLatch(1)
    }

    @Implementation
    override fun setDataSource(fd: FileDescriptor, offset: Long, length: Long) {
        // Blocks the thread that sets the data source until the test counts go down.
        go.await()
        super.setDataSource(fd, offset, length)
    }
}

@RunWith(AndroidJUnit4::class)
class AudioGeneratorTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Every test starts from the SILENCE source; the music tests switch it themselves.
     */
    private val generator = AudioGenerator(context).apply {
        sourceType = AudioSourceType.SILENCE
    }
    /**
     * Released by onAutoStop, so awaiting it shows the generator ended the session by itself.
     */
    private val stopped = CountDownLatch(1)

    /**
     * Stopping after each test keeps a running audio loop from outliving it.
     */
    @After
    fun stop() = generator.stop()

    /** Starts a session from now to now + endMs and returns its start time. */
    private fun startSession(theta: Boolean, delayMs: Long, fadeMs: Long, endMs: Long): Long {
        // Session times are on the wall clock, so the tests must sleep real time to reach each
        // phase.
        val now = System.currentTimeMillis()
        generator.apply {
            isThetaSession = theta
            sessionStartDelayMs = delayMs
            sessionFadeMs = fadeMs
            sessionStartTime = now
            sessionEndTime = now + endMs
            onAutoStop = { stopped.countDown() }
            start()
        }
        return now
    }

    /**
     * Coerced so that a point already passed sleeps 0 rather than a negative time, which
     * Thread.sleep rejects.
     */
    private fun sleepUntil(time: Long) = Thread.sleep((time - System.currentTimeMillis()).coerceAtLeast(0))

    @Test
    fun thetaWaitsFadesInHoldsFadesOutAndStopsByItself() {
        val start = startSession(theta = true, delayMs = 500, fadeMs = 500, endMs = 2500)
        // At each point the screen's phase rule and the generator's fade agree.
        val expected = listOf(
            250L to R.string.timer_phase_waiting,
            750L to R.string.timer_phase_fading_in,
            1500L to R.string.timer_phase_active,
            2250L to R.string.timer_phase_fading_out
        )
        // The points sit inside each phase: 250 in the 0–500 delay, 750 in the 500–1000 fade-in,
        // 1500 in the hold, and 2250 in the last 500 ms.
        expected.forEach { (at, phase) ->
            sleepUntil(start + at)
            val now = System.currentTimeMillis()
            // The remaining time is worked out as end minus now, as ThetaScreen does.
            assertEquals(phase, thetaPhase(now - start, start + 2500 - now, 500, 500))
            val fade = generator.fadeFactor
            when (phase) {
                R.string.timer_phase_waiting -> assertEquals(0f, fade, 0f)
                R.string.timer_phase_active -> assertEquals(1f, fade, 0f)
                else -> assertTrue("fade $fade at $at", fade > 0f && fade < 1f)
            }
        }
        // The session ends at 2500 ms, so 3 s leaves room for the auto stop.
        assertTrue(stopped.await(3, TimeUnit.SECONDS))
        assertFalse(generator.isPlaying)
    }

    @Test
    fun otherSessionsOnlyFadeOutAtTheEnd() {
        // Starting from 0.5 shows that a non-theta session is at full level at 300 ms, before its
        // fade-out window of 500–1000 ms.
        generator.fadeFactor = 0.5f
        val start = startSession(theta = false, delayMs = 0, fadeMs = 500, endMs = 1000)
        sleepUntil(start + 300)
        assertEquals(1f, generator.fadeFactor, 0f)
        sleepUntil(start + 750)
        assertTrue(generator.fadeFactor < 1f)
        assertTrue(stopped.await(3, TimeUnit.SECONDS))
    }

    @Test
    @Config(shadows = [ShadowHeldExtractor::class])
    fun musicStartedWhileTheDefaultTrackDecodesStillPlays() {
        generator.sourceType = AudioSourceType.MUSIC
        startSession(theta = false, delayMs = 0, fadeMs = 0, endMs = 300)
        // Released only after start, so the MUSIC source is set while the held decode is still
        // pending.
        ShadowHeldExtractor.go.countDown()
        // Only the running audio loop reaches the end time.
        assertTrue(stopped.await(3, TimeUnit.SECONDS))
    }

    private fun waitForDecode() {
        // Polls the private isPreparing flag up to 500 times at 10 ms, about 5 s.
        repeat(500) { if (!ReflectionHelpers.getField<Boolean>(generator, "isPreparing")) return; Thread.sleep(10) }
    }

    @Test
    fun customMusicWhoseFileIsGoneFallsBackToTheDefaultTrack() {
        waitForDecode()
        // Eight bytes are four 16-bit samples, so a musicBuffer capacity of 4 shows this file is
        // what was loaded.
        File(context.filesDir, "ambientlight.pcm").writeBytes(ByteArray(8))
        generator.customMusicFileName = "music_gone"
        generator.refreshMusic()
        waitForDecode()
        assertEquals(4, ReflectionHelpers.getField<ShortBuffer?>(generator, "musicBuffer")?.capacity())
    }

    /** Registers [samples] as the only audio track of a new file and returns the file. */
    private fun track(mime: String, rate: Int, channels: Int, vararg samples: Short): File {
        // The file's contents are never decoded; the shadow extractor serves the registered track
        // by path, and the write makes the file exist.
        val file = File(context.filesDir, "in_$mime".replace('/', '_')).apply { writeText("audio") }
        // Native order matches how the decoded output is read back below.
        val data = ByteBuffer.allocate(samples.size * 2).order(ByteOrder.nativeOrder())
        samples.forEach { data.putShort(it) }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.absolutePath), MediaFormat.createAudioFormat(mime, rate, channels), data.array())
        return file
    }

    @Test
    fun monoMusicAtAnotherRateIsStoredAs44100HzStereo() {
        val out = File(context.filesDir, "mono.pcm")
        generator.decodeFileToPcm(track("audio/mpeg", 22050, 1, 100, 200), out)
        val pcm = ByteBuffer.wrap(out.readBytes()).order(ByteOrder.nativeOrder()).asShortBuffer()
        // Going from 22050 to 44100 Hz doubles each sample, and mono to stereo doubles it again,
        // so each input short appears four times.
        assertEquals(listOf<Short>(100, 100, 100, 100, 200, 200, 200, 200), List(pcm.capacity()) { pcm.get(it) })
    }

    @Test
    fun aDecodeThatFailsLeavesNoCachedFile() {
        // The shadow decoder throws from error(), which raises IllegalStateException; the test
        // expects that exception to escape and no output file to remain.
        ShadowMediaCodec.addDecoder("audio/x-broken", ShadowMediaCodec.CodecConfig(512, 512) { _, _ -> error("corrupt frame") })
        val out = File(context.filesDir, "broken.pcm")
        assertThrows(IllegalStateException::class.java) { generator.decodeFileToPcm(track("audio/x-broken", 44100, 2, 1, 2), out) }
        assertFalse(out.exists())
    }
}
