package com.peltevel.alzclear

/**
 * Typ zdrojového šumu nebo audia
 */
enum class AudioSourceType {
    PINK,       // Růžový šum (vyrovnaný)
    BROWN,      // Hnědý šum (hlubší, hutnější)
    MUSIC,      // Hudba
    /**
     * Only the source is muted; binaural tones still play at toneVolume.
     */
    SILENCE     // Ticho
}
