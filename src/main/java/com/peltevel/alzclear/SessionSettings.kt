/*
 * Holds the audio, flicker and timer choices shared by the Gamma and Theta sessions as Compose
 * snapshot state, and draws the controls that edit them. A SessionSettings is seeded once from an
 * AudioGenerator. AudioSettings and GammaSettings then edit it through the small Choice,
 * LabeledSwitch, LabeledSlider and ColorField controls. applyTo writes the audio values back to a
 * generator, and toLog turns the settings into a SessionLog when a session ends. Every field is
 * observable state, so a write from a control callback recomposes whatever reads it.
 */
package com.peltevel.alzclear

import android.graphics.Color
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

/**
 * mapOf keeps insertion order, so the chips appear in the order of these pairs.
 */
val MODE_LABELS = mapOf(
    StimulationMode.NONE to R.string.mode_none,
    StimulationMode.AM_MODULATION to R.string.mode_am,
    StimulationMode.BINAURAL_BEATS to R.string.mode_binaural
)
val SOURCE_LABELS = mapOf(
    AudioSourceType.PINK to R.string.noise_pink,
    AudioSourceType.BROWN to R.string.noise_brown,
    AudioSourceType.MUSIC to R.string.noise_music,
    AudioSourceType.SILENCE to R.string.noise_silence
)
/**
 * These string ids are both the switch labels and the values kept in SessionSettings.natureSounds.
 */
val NATURE_SOUNDS = listOf(R.string.sound_rain, R.string.sound_wind, R.string.sound_thunder, R.string.sound_birds)
/**
 * Chip values in minutes, in display order; 0 gets the "off" label in GammaSettings.
 */
val TIMER_MINUTES = listOf(0, 10, 20, 30, 45, 60)

/**
 * Masking with 0xFFFFFF drops the alpha byte, so Color.WHITE (0xFFFFFFFF) gives "#FFFFFF" and
 * Color.BLACK (0xFF000000) gives "#000000".
 */
fun colorHex(color: Int) = String.format("#%06X", color and 0xFFFFFF)

/**
 * The settings that the Gamma and Theta sessions share. Defaults are the classes' own:
 * AudioGenerator's fields and FlickerRenderer's WHITE/BLACK.
 */
class SessionSettings(generator: AudioGenerator) {
    // These values are copied from the generator only at construction; after that, edits reach a
    // generator only through applyTo.
    var stimulationMode by mutableStateOf(generator.stimulationMode)
    var sourceType by mutableStateOf(generator.sourceType)
    var sourceVolume by mutableFloatStateOf(generator.sourceVolume)
    var toneVolume by mutableFloatStateOf(generator.toneVolume)
    var modulationDepth by mutableFloatStateOf(generator.modulationDepth)
    var baseFrequency by mutableDoubleStateOf(generator.baseFrequency)
    var isExpertMode by mutableStateOf(false)
    // Packed ARGB ints, as ColorField reports them from Color.parseColor.
    var colorA by mutableIntStateOf(Color.WHITE)
    var colorB by mutableIntStateOf(Color.BLACK)
    var useSplitScreen by mutableStateOf(false)
    /** 0 means no limit. */
    var timerMinutes by mutableIntStateOf(0)
    /** R.string.sound_* ids, as NatureSoundManager.toggleSound takes them. */
    val natureSounds = mutableStateListOf<Int>()

    // Copies only the six audio values; expert mode, colours, split screen, timer and nature
    // sounds are not written to the generator here.
    fun applyTo(generator: AudioGenerator) {
        generator.stimulationMode = stimulationMode
        generator.sourceType = sourceType
        generator.sourceVolume = sourceVolume
        generator.toneVolume = toneVolume
        generator.modulationDepth = modulationDepth
        generator.baseFrequency = baseFrequency
    }

    // The timestamp is the session's start, found by subtracting the duration from now: now
    // 1_000_000 and durationMs 600_000 give 400_000. Only whether any nature sound was on is
    // logged, not which ones.
    fun toLog(sessionType: String, targetFrequency: Double, durationMs: Long) = SessionLog(
        timestamp = System.currentTimeMillis() - durationMs,
        durationMs = durationMs,
        targetFrequency = targetFrequency,
        sessionType = sessionType,
        isExpertMode = isExpertMode,
        audioSource = sourceType.name,
        stimulationMode = stimulationMode.name,
        natureSoundsActive = natureSounds.isNotEmpty(),
        modulationDepth = modulationDepth,
        baseFrequency = baseFrequency
    )
}

/**
 * Draws a title and one chip per entry, in the map's iteration order; a chip is selected when its
 * key equals selected. The row scrolls sideways so that long option sets do not wrap.
 */
@Composable
fun <T> Choice(title: Int, options: Map<T, String>, selected: T, onSelect: (T) -> Unit) {
    Text(stringResource(title), style = MaterialTheme.typography.titleSmall)
    Row(Modifier.horizontalScroll(rememberScrollState())) {
        options.forEach { (value, label) ->
            FilterChip(
                selected = value == selected,
                onClick = { onSelect(value) },
                label = { Text(label) },
                modifier = Modifier.padding(end = 8.dp)
            )
        }
    }
}

/**
 * The whole row is toggleable with Role.Switch, so tapping the label flips the value too. The
 * Switch gets a null onCheckedChange so that it takes no clicks of its own and only the row
 * handles them.
 */
@Composable
fun LabeledSwitch(label: Int, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.toggleable(checked, role = Role.Switch, onValueChange = onChange), verticalAlignment = Alignment.CenterVertically) {
        Switch(checked = checked, onCheckedChange = null)
        Text(stringResource(label), Modifier.padding(start = 12.dp))
    }
}

/**
 * The caller builds the label, including the formatted current value.
 */
@Composable
fun LabeledSlider(label: String, value: Float, range: ClosedFloatingPointRange<Float>, onChange: (Float) -> Unit) {
    Text(label)
    Slider(value = value, onValueChange = onChange, valueRange = range)
}

/** Stimulation mode, audio source, volumes and nature sounds: the audio of both sessions. */
@Composable
fun AudioSettings(settings: SessionSettings) {
    // The labels are resolved with stringResource on every recomposition, so they follow the
    // current locale.
    Choice(R.string.stimulation_mode, MODE_LABELS.mapValues { stringResource(it.value) }, settings.stimulationMode) { settings.stimulationMode = it }
    Choice(R.string.noise_type, SOURCE_LABELS.mapValues { stringResource(it.value) }, settings.sourceType) { settings.sourceType = it }
    // "%.2f" shows two decimals, so 0.5 appears as "0.50".
    LabeledSlider(stringResource(R.string.noise_music_volume) + ": %.2f".format(settings.sourceVolume), settings.sourceVolume, 0f..1f) { settings.sourceVolume = it }
    LabeledSlider(stringResource(R.string.tone_volume) + ": %.2f".format(settings.toneVolume), settings.toneVolume, 0f..1f) { settings.toneVolume = it }
    Text(stringResource(R.string.nature_sounds), style = MaterialTheme.typography.titleSmall)
    NATURE_SOUNDS.forEach { sound ->
        LabeledSwitch(sound, sound in settings.natureSounds) {
            // Whether the switch is on comes from list membership, so turning it on adds the id
            // once and turning it off removes it.
            if (it) settings.natureSounds.add(sound) else settings.natureSounds.remove(sound)
        }
    }
}

/** A hex colour field; text that does not parse leaves the colour as it was. */
@Composable
fun ColorField(label: Int, color: Int, onColor: (Int) -> Unit) {
    // remember has no key, so the text comes from the first colour only; later changes to color do
    // not overwrite what the user is typing.
    var text by remember { mutableStateOf(colorHex(color)) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(
            value = text,
            onValueChange = { value ->
                text = value
                runCatching { Color.parseColor(value.trim()) }.onSuccess(onColor)
            },
            label = { Text(stringResource(label)) },
            supportingText = { Text(stringResource(R.string.color_hex_label)) },
            singleLine = true,
            modifier = Modifier.weight(1f)
        )
        // The swatch shows the color parameter, so it keeps the last valid colour while the text
        // is unparsable. The full name is needed because android.graphics.Color is imported.
        Box(Modifier.padding(start = 12.dp).size(40.dp).background(androidx.compose.ui.graphics.Color(color)))
    }
}

/** The flicker settings and the timer of a Gamma session, then the expert values. */
@Composable
fun GammaSettings(settings: SessionSettings) {
    LabeledSwitch(R.string.split_screen, settings.useSplitScreen) { settings.useSplitScreen = it }
    // associateWith keeps the TIMER_MINUTES order; 10 becomes the timer_minutes string formatted
    // with 10.
    val timerLabels = TIMER_MINUTES.associateWith {
        if (it == 0) stringResource(R.string.timer_off) else stringResource(R.string.timer_minutes, it)
    }
    Choice(R.string.timer_title, timerLabels, settings.timerMinutes) { settings.timerMinutes = it }
    LabeledSwitch(R.string.for_experts, settings.isExpertMode) { settings.isExpertMode = it }
    // Expert controls are composed only while expert mode is on; their values stay in settings
    // while hidden.
    if (settings.isExpertMode) {
        LabeledSlider(stringResource(R.string.modulation_depth) + ": %.2f".format(settings.modulationDepth), settings.modulationDepth, 0f..1f) { settings.modulationDepth = it }
        // The slider works in Float and baseFrequency is Double, so the value is converted both
        // ways. "%.0f" shows 210.4 as "210".
        LabeledSlider(stringResource(R.string.base_frequency) + ": %.0f".format(settings.baseFrequency), settings.baseFrequency.toFloat(), 100f..500f) { settings.baseFrequency = it.toDouble() }
        ColorField(R.string.color_a, settings.colorA) { settings.colorA = it }
        ColorField(R.string.color_b, settings.colorB) { settings.colorB = it }
    }
}
