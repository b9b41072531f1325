package com.peltevel.alzclear

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "custom_music")
data class CustomMusic(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,          // Zobrazený název
    val fileName: String,      // Uložený název v internal storage
    val isSelected: Boolean = false // Zda je tato hudba aktuálně vybrána pro přehrávání
)
