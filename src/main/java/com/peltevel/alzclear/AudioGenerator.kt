/*
 * Makes a 16-bit stereo 44100 Hz stream for stimulation sessions and writes it to an AudioTrack
 * from a maximum-priority thread. Noise comes from five-second buffers computed on a background
 * thread. Music comes from a PCM cache file that prepareMusic decodes once with MediaCodec,
 * converts to the playback layout and memory-maps into musicBuffer. Other threads set the volatile
 * parameters and session times. The audio loop reads them once per buffer, derives fadeFactor from
 * the session clock and ends itself at sessionEndTime. start() waits for decoding when music is
 * chosen but no buffer exists yet, and stop() clears isPlaying and releases the track.
 */
package com.peltevel.alzclear

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import java.io.File
import java.io.FileOutputStream
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.ShortBuffer
import java.nio.channels.FileChannel
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.PI
import kotlin.math.sin
import kotlin.random.Random

/**
 * Generování audio pro stimulaci
 * 
 * Podpora hudby a offline dekódování do PCM
 */
class AudioGenerator(private val context: Context) {

    /**
     * Shared by the AudioTrack, the decoder's target format and every phase increment, so the
     * cache files and the synthesis must agree on this rate.
     */
    private val sampleRate = 44100
    
    // Stav audio generátoru
    @Volatile var isPlaying = false
        /**
         * Set true by start() before any thread starts, and cleared by stop() or by the loop's
         * auto-stop; the audio loop and the post-decode start both check it.
         */
        private set
    
    // Synchronizace s GUI (Zastavení, změny parametrů)
    @Volatile var isThetaSession = false
    var onAutoStop: (() -> Unit)? = null
    
    // Parametry relace (relativní délky v milisekundách)
    @Volatile var sessionStartDelayMs = 0L
    @Volatile var sessionFadeMs = 0L
    
    // Absolutní časy relace
    @Volatile var sessionStartTime = 0L
    /**
     * Zero turns off both auto-stop and the fade logic; the fade also needs sessionStartTime above
     * zero.
     */
    @Volatile var sessionEndTime = 0L 
    /**
     * Recomputed by the audio loop on each buffer while session times are set, and multiplied into
     * every output sample.
     */
    @Volatile var fadeFactor = 1.0f
    
    @Volatile private var isPreparing = false
    /** Set when prepareMusic is called during a decode, which then prepares once more. */
    @Volatile private var prepareAgain = false
    private var thread: Thread? = null
    /**
     * The audio loop keeps the track it started with and exits once this field points at a
     * different object or null.
     */
    private var audioTrack: AudioTrack? = null

    // Hudební buffer (Offline dekódovaná data)
    @Volatile private var musicBuffer: ShortBuffer? = null
    /**
     * An index in shorts into the interleaved stereo musicBuffer, moved by 2 per frame; start()
     * resets it so music restarts from the beginning.
     */
    private var musicPosition = 0
    /**
     * Moves by 1 per frame, because noise buffers are mono and each value goes to both channels.
     */
    private var noisePosition = 0
    
    // Parametry stimulace
    @Volatile var modulationFrequency = 40.0
    @Volatile var sourceVolume = 0.3f
    @Volatile var toneVolume = 0.15f
    @Volatile var modulationDepth = 1.0f
    @Volatile var sourceType = AudioSourceType.BROWN
    @Volatile var customMusicFileName: String? = null
    @Volatile var stimulationMode = StimulationMode.BINAURAL_BEATS
    @Volatile var baseFrequency = 200.0

    // Sine Table (2048 položek)
    private val sineTable = FloatArray(2048) { i ->
        sin(2.0 * PI * i / 2048.0).toFloat()
    }

    // Předpočítaný šum (Optimalizace: žádné Math.random v real-time vlákně)
    private val noiseBuffers = ConcurrentHashMap<AudioSourceType, ShortArray>()

    /**
     * Both calls only start background threads, so construction returns before any decoding or
     * noise generation finishes.
     */
    init {
        // Offline příprava hudby v pozadí při startu aplikace
        prepareMusic(startAfter = false)
        // Spustit předpočítání šumů v pozadí
        precomputeNoises()
    }

    private fun precomputeNoises() {
        Thread {
            // 44100 × 5 = 220500 mono samples, about 430 KB per noise type.
            val bufferSize = sampleRate * 5 // 5 sekund šumu, který se bude nekonečně opakovat
            
            // Brownian Noise
            val brownBuffer = ShortArray(bufferSize)
            var lastBrown = 0.0
            for (i in 0 until bufferSize) {
                val white = Random.nextDouble(-1.0, 1.0)
                // Leaky integration of white noise: dividing by 1.02 pulls the value back toward
                // zero, so the walk stays bounded and the 3.0 gain restores level before clamping.
                val brown = (lastBrown + (0.02 * white)) / 1.02
                lastBrown = brown
                brownBuffer[i] = (brown * 3.0 * 32767).toInt().coerceIn(-32768, 32767).toShort()
            }
            // Until this put runs, the audio loop finds no buffer for BROWN or PINK and that
            // source gives silence.
            noiseBuffers[AudioSourceType.BROWN] = brownBuffer

            // Pink Noise
            val pinkBuffer = ShortArray(bufferSize)
            val b = DoubleArray(7) { 0.0 }
            for (i in 0 until bufferSize) {
                val white = Random.nextDouble(-1.0, 1.0)
                b[0] = 0.99886 * b[0] + white * 0.0555179
                b[1] = 0.99332 * b[1] + white * 0.0750377
                b[2] = 0.96900 * b[2] + white * 0.1538520
                b[3] = 0.86650 * b[3] + white * 0.3104856
                b[4] = 0.55000 * b[4] + white * 0.5329522
                b[5] = -0.7616 * b[5] - white * 0.0168980
                // Sums the seven filter states with a direct white term; b[6] is updated after the
                // sum, so it contributes the previous sample's value.
                val p = b[0] + b[1] + b[2] + b[3] + b[4] + b[5] + b[6] + white * 0.5362
                b[6] = white * 0.115926
                pinkBuffer[i] = (p * 0.15 * 32767).toInt().coerceIn(-32768, 32767).toShort()
            }
            // The map is concurrent, so the audio thread can look up a buffer while this thread is
            // still filling the other one.
            noiseBuffers[AudioSourceType.PINK] = pinkBuffer
        }.start()
    }

    private fun applyCrossfade(buffer: ShortArray, fadeSamples: Int) {
        return
    }

    /**
     * Spustí přehrávání (Audio smyčka a/nebo hudba)
     */
    fun start() {
        // A second start() while playing changes nothing, including musicPosition.
        if (isPlaying) return
        
        isPlaying = true
        musicPosition = 0
        
        // Music with no buffer yet defers the loop to the decode thread, which starts it only if
        // isPlaying is still true when decoding ends; the other cases start at once.
        if (sourceType == AudioSourceType.MUSIC && musicBuffer == null) {
            prepareMusic(startAfter = true)
        } else {
            startAudioLoop()
        }
    }

    fun refreshMusic() {
        prepareMusic(startAfter = false)
    }


    private fun prepareMusic(startAfter: Boolean) {
        // Keeps two threads from decoding into the same file at once; the running one takes up
        // the call when it ends.
        if (isPreparing) { prepareAgain = true; return }
        isPreparing = true
        Thread {
            try {
                var pcmFile: File
                
                // customMusicFileName is read again at each use, so a change during the decode
                // thread can send the decode and the cache name to different files.
                if (customMusicFileName == null) {
                    // Výchozí hudba: ambientlight_v2.pcm
                    val PCM_VERSION = 2
                    pcmFile = File(context.filesDir, "ambientlight_v${PCM_VERSION}.pcm")
                    if (!pcmFile.exists()) {
                        // Smažeme staré verze PCM pro uvolnění místa
                        context.filesDir.listFiles { _, name -> name.startsWith("ambientlight") && name.endsWith(".pcm") }?.forEach { it.delete() }
                        decodeMp3ToFile(R.raw.ambientlight, pcmFile)
                    }
                } else {
                    // Vlastní hudba
                    val musicFile = File(context.filesDir, customMusicFileName!!)
                    // The cache is keyed by the stored file name, so once it exists that file is
                    // never decoded again.
                    pcmFile = File(context.filesDir, "${customMusicFileName}.pcm")
                    
                    if (!pcmFile.exists()) {
                        if (musicFile.exists()) {
                            decodeFileToPcm(musicFile, pcmFile)
                        } else {
                            // Fallback
                            val fallbackFile = File(context.filesDir, "ambientlight.pcm")
                            if (!fallbackFile.exists()) {
                                decodeMp3ToFile(R.raw.ambientlight, fallbackFile)
                            }
                            pcmFile = fallbackFile
                        }
                    }
                }

                val raf = RandomAccessFile(pcmFile, "r")
                val channel = raf.channel
                // The mapping stays valid after the channel and file are closed below; native
                // order matches the order the conversion path writes shorts in.
                musicBuffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size())
                    .order(ByteOrder.nativeOrder())
                    .asShortBuffer()
                raf.close()
            } catch (e: Exception) {
                // A failed decode or open leaves musicBuffer as it was; the finally block still
                // runs, so a waiting start plays with the music source silent if no buffer exists.
                e.printStackTrace()
            } finally {
                // Cleared before the repeat check so that the recursive prepareMusic call below is
                // not taken for a concurrent one.
                isPreparing = false
                // A call made during this decode may have chosen other music or be a start
                // waiting for it; the next pass serves both.
                if (prepareAgain) { prepareAgain = false; prepareMusic(startAfter = true) }
                else if (startAfter && isPlaying) startAudioLoop()
            }
        }.start()
    }

    fun decodeFileToPcm(inFile: File, outFile: File) {
        val extractor = MediaExtractor()
        // Takes a local path, so prepareMusic passes files from filesDir here.
        extractor.setDataSource(inFile.absolutePath)
        decodeFromExtractor(extractor, outFile)
    }

    private fun decodeUriToFile(uriString: String, outFile: File) {
        val extractor = MediaExtractor()
        extractor.setDataSource(context, Uri.parse(uriString), null)
        decodeFromExtractor(extractor, outFile)
    }

    private fun decodeMp3ToFile(resId: Int, outFile: File) {
        val extractor = MediaExtractor()
        val afd = context.resources.openRawResourceFd(resId)
        extractor.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
        // The extractor has already been given the descriptor and its offset and length when the
        // wrapper is closed.
        afd.close()
        decodeFromExtractor(extractor, outFile)
    }

    private fun decodeFromExtractor(extractor: MediaExtractor, outFile: File) {
        var trackIndex = -1
        for (i in 0 until extractor.trackCount) {
            val format = extractor.getTrackFormat(i)
            // Picks the first track whose MIME type starts with audio/; a file with none writes no
            // output, so the later open in prepareMusic throws and is caught there.
            if (format.getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true) {
                trackIndex = i
                break
            }
        }
        
        if (trackIndex == -1) { extractor.release(); return }
        
        extractor.selectTrack(trackIndex)
        val format = extractor.getTrackFormat(trackIndex)
        val codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)
        codec.configure(format, null, null, 0)
        codec.start()
        
        // Written under another name and renamed once complete, so a decode that fails or is cut
        // off is never taken for a cached file.
        val partFile = File(outFile.path + ".part")
        val fos = FileOutputStream(partFile)
        val info = MediaCodec.BufferInfo()
        var isEOS = false
        // The decoder's output layout, updated when it reports a format change, and the input
        // frames read and output frames written so far, for the conversion below.
        var channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
        var rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
        // Together with outFrames these carry the resampling position across chunks, so conversion
        // stays continuous at chunk boundaries.
        var inFrames = 0L
        var outFrames = 0L
        
        try {
            while (true) {
                if (!isEOS) {
                    // Waits up to 5000 microseconds; a -1 result just skips feeding on this pass.
                    val inIndex = codec.dequeueInputBuffer(5000)
                    if (inIndex >= 0) {
                        val buffer = codec.getInputBuffer(inIndex)!!
                        val sampleSize = extractor.readSampleData(buffer, 0)
                        if (sampleSize < 0) {
                            // An empty buffer flagged end-of-stream tells the decoder to flush;
                            // after this no more input is fed.
                            codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            isEOS = true
                        } else {
                            // The extractor's timestamp is passed as the presentation time of the
                            // chunk.
                            codec.queueInputBuffer(inIndex, 0, sampleSize, extractor.sampleTime, 0)
                            extractor.advance()
                        }
                    }
                }
            
                val outIndex = codec.dequeueOutputBuffer(info, 5000)
                // Later chunks are converted with the reported channel count and rate.
                if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    channels = codec.outputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                    rate = codec.outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                }
                if (outIndex >= 0) {
                    val buffer = codec.getOutputBuffer(outIndex)!!
                    val chunk = ByteArray(info.size)
                    buffer.get(chunk)
                
                    // Surový PCM zápis; the loop plays 44100 Hz stereo, so other rates and
                    // layouts are converted: each output frame takes the input frame current at
                    // its time, a mono sample going to both channels.
                    if (channels == 2 && rate == sampleRate) {
                        fos.write(chunk)
                    } else {
                        val src = ByteBuffer.wrap(chunk).order(ByteOrder.nativeOrder()).asShortBuffer()
                        // Assumes 16-bit samples, so one short per channel per frame.
                        val frames = src.capacity() / channels
                        // Sized for the largest output count plus slack: 1024 frames at 48000 Hz
                        // gives (1024 × 44100 / 48000 + 2) × 4 = (940 + 2) × 4 = 3768 bytes.
                        val out = ByteBuffer.allocate(((frames.toLong() * sampleRate / rate + 2) * 4).toInt()).order(ByteOrder.nativeOrder())
                        // Output frame n maps to input frame n × rate / 44100 and is emitted while
                        // that frame falls inside this chunk; at 22050 Hz each input frame yields
                        // two output frames.
                        while (outFrames * rate / sampleRate < inFrames + frames) {
                            // Offset of the chosen frame inside this chunk, in shorts; for mono it
                            // is the sample itself, used for both channels.
                            val at = ((outFrames * rate / sampleRate - inFrames) * channels).toInt()
                            out.putShort(src.get(at)).putShort(src.get(if (channels > 1) at + 1 else at))
                            outFrames++
                        }
                        inFrames += frames
                        fos.write(out.array(), 0, out.position())
                    }
                
                    codec.releaseOutputBuffer(outIndex, false)
                }
                // Ends only after the decoder has emitted its end-of-stream output, so buffered
                // frames are written first.
                if ((info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break
            }
        } finally {
            // Runs on errors as well, but an exception propagates past the rename, so only a
            // finished decode becomes outFile.
            fos.close()
            codec.stop()
            codec.release()
            extractor.release()
        }
        partFile.renameTo(outFile)
    }


    /**
     * Spustí stimulační smyčku syntézy
     */
    private fun startAudioLoop() {
        // Prevents a second track and thread while one is active; stop() clears the field to allow
        // a new start.
        if (audioTrack != null) return
        val bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT)
        audioTrack = AudioTrack.Builder()
            .setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
            .setAudioFormat(AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT).setSampleRate(sampleRate).setChannelMask(AudioFormat.CHANNEL_OUT_STEREO).build())
            .setBufferSizeInBytes(bufferSize * 4)
            .setTransferMode(AudioTrack.MODE_STREAM)
            .build()
        audioTrack?.play()
        // Maximum priority is meant to keep the loop ahead of the track's buffer.
        thread = Thread { generateAudio() }.apply { priority = Thread.MAX_PRIORITY; start() }
    }

    fun stop() {
        // Cleared first so the loop exits on its next check; the interrupt alone does not end it.
        isPlaying = false
        val t = thread
        thread = null
        t?.interrupt()
        try {
            // Stopped only while playing, but released in every case; a write in progress on the
            // audio thread may then throw and end the loop.
            audioTrack?.let { 
                if (it.playState == AudioTrack.PLAYSTATE_PLAYING) it.stop()
                it.release()
            }
        } catch (e: Exception) { e.printStackTrace() }
        audioTrack = null
    }

    fun updateVolumes() { }

    private fun generateAudio() {
        // 2048 interleaved shorts are 1024 stereo frames, about 23 ms at 44100 Hz.
        val bufferSize = 2048
        val buffer = ShortArray(bufferSize)
        // Phases in table steps, kept across buffers so tones and modulation run on without jumps.
        var sp = 0.0; var tpL = 0.0; var tpR = 0.0
        // A stop followed by a new start replaces the track, and this loop then ends.
        val track = audioTrack

        while (isPlaying && audioTrack === track) {
            val now = System.currentTimeMillis()

            // Auto-stop na absolutní koncový čas
            if (sessionEndTime > 0 && now >= sessionEndTime) {
                isPlaying = false
                // Called on the audio thread right after isPlaying is cleared.
                onAutoStop?.invoke()
                break
            }

            // Výpočet fadeFactor podle absolutních časů
            if (sessionEndTime > 0 && sessionStartTime > 0) {
                val totalElapsed = now - sessionStartTime
                val remaining = sessionEndTime - now

                if (isThetaSession) {
                    // START: fade-in po sessionStartDelayMs
                    // END: fade-out poslední sessionFadeMs
                    fadeFactor = when {
                        // 1. Předstartovací (žádná hudba)
                        totalElapsed < sessionStartDelayMs -> 0.0f
                        // 2. Fade-in
                        totalElapsed < sessionStartDelayMs + sessionFadeMs -> {
                            // With a 10000 ms delay and a 5000 ms fade, 12500 ms elapsed gives
                            // (12500 − 10000) / 5000 = 0.5.
                            if (sessionFadeMs > 0) (totalElapsed - sessionStartDelayMs).toFloat() / sessionFadeMs else 1.0f
                        }
                        // Checked after fade-in, so a fade-in that overlaps the end keeps its
                        // ramp; 1000 ms left with a 5000 ms fade gives 0.2.
                        remaining < sessionFadeMs -> {
                            // 3. Fade-out
                            if (sessionFadeMs > 0) remaining.toFloat() / sessionFadeMs else 1.0f
                        }
                        else -> 1.0f
                    }.coerceIn(0.0f, 1.0f)
                } else {
                    // Ostatní relace: jen fade-out poslední sessionFadeMs
                    fadeFactor = (if (remaining < sessionFadeMs) {
                        if (sessionFadeMs > 0) remaining.toFloat() / sessionFadeMs else 1.0f
                    } else {
                        1.0f
                    }).coerceIn(0.0f, 1.0f)
                }
            }

            // Parameters are read once per buffer, so changes from other threads take effect at
            // the next buffer boundary.
            val mFreq = modulationFrequency; val bFreq = baseFrequency
            val mDepth = modulationDepth; val sVol = sourceVolume; val tVol = toneVolume
            val sType = sourceType; val sMode = stimulationMode; val fFact = fadeFactor; 
            // At 40 Hz the modulation phase moves 40 × 2048 / 44100 ≈ 1.86 table steps per sample.
            val modInc = mFreq * 2048.0 / sampleRate
            val leftInc = bFreq * 2048.0 / sampleRate
            // The right ear runs at base plus modulation frequency, so 200 Hz and 240 Hz give a 40
            // Hz difference between ears.
            val rightInc = (bFreq + mFreq) * 2048.0 / sampleRate
            val nBuf = noiseBuffers[sType]; val mBuf = musicBuffer

            // Fills interleaved pairs, left at even indices and right at odd ones.
            for (i in 0 until buffer.size step 2) {
                var rawL = 0.0; var rawR = 0.0
                
                if (sType != AudioSourceType.SILENCE) {
                    if (sType == AudioSourceType.MUSIC) {
                        if (mBuf != null) {
                            // Wraps when fewer than two shorts remain, so the left and right reads
                            // stay inside the buffer.
                            if (musicPosition >= mBuf.capacity() - 1) musicPosition = 0
                            rawL = mBuf.get(musicPosition++) / 32768.0
                            rawR = mBuf.get(musicPosition++) / 32768.0
                        }
                    } else if (nBuf != null) {
                        // Noise buffers loop every five seconds.
                        if (noisePosition >= nBuf.size) noisePosition = 0
                        val value = nBuf[noisePosition++] / 32768.0
                        rawL = value
                        rawR = value
                    }
                }
                
                val outL: Double; val outR: Double
                when (sMode) {
                    StimulationMode.AM_MODULATION -> {
                        // The gain is 1 − 0.5 × depth × (sine + 1): at depth 1 it swings between 1
                        // at the sine trough and 0 at its peak.
                        val mod = 1.0f - (0.5f * mDepth * (sineTable[sp.toInt() and 2047] + 1.0f))
                        outL = sVol * rawL * mod
                        outR = sVol * rawR * mod
                        sp += modInc; if (sp >= 2048.0) sp -= 2048.0
                    }
                    StimulationMode.BINAURAL_BEATS -> {
                        // The source and the tone are added without scaling, so a loud mix relies
                        // on the clamp below.
                        outL = (sVol * rawL) + (sineTable[tpL.toInt() and 2047] * tVol)
                        outR = (sVol * rawR) + (sineTable[tpR.toInt() and 2047] * tVol)
                        tpL += leftInc; if (tpL >= 2048.0) tpL -= 2048.0
                        tpR += rightInc; if (tpR >= 2048.0) tpR -= 2048.0
                    }
                    else -> { outL = sVol * rawL; outR = sVol * rawR }
                }

                // Master fade
                buffer[i] = (outL * fFact * 32767).toInt().coerceIn(-32768, 32767).toShort()
                // Values past the 16-bit range are clipped rather than wrapped.
                buffer[i+1] = (outR * fFact * 32767).toInt().coerceIn(-32768, 32767).toShort()
            }

            // In stream mode write blocks until the track takes the data, which paces this loop;
            // any exception ends the loop.
            try { track?.let { if (isPlaying && it.playState == AudioTrack.PLAYSTATE_PLAYING) it.write(buffer, 0, buffer.size) } } catch (_: Exception) { break }
        }
    }
}
