/*
 * Lists the audio stimulation choices: none, amplitude modulation or binaural beats.
 */
package com.peltevel.alzclear

enum class StimulationMode {
    NONE,           // Bez modulace
    AM_MODULATION,
    BINAURAL_BEATS
}
