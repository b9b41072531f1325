/*
 * Defines the app's navigation destinations, each pairing a route string, a string resource id for
 * its label and a Material icon.
 */
package com.peltevel.alzclear

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.NightsStay
import androidx.compose.material.icons.filled.Star
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Because the class is sealed and every destination is an object, each screen is a singleton and a
 * when over Screen can be exhaustive without an else branch.
 */
sealed class Screen(val route: String, val labelId: Int, val icon: ImageVector) {
    object Gamma : Screen("gamma", R.string.nav_gamma, Icons.Default.Star)
    object Theta : Screen("theta", R.string.nav_theta, Icons.Default.NightsStay)
    object Music : Screen("music", R.string.nav_music, Icons.Default.MusicNote)
    /**
     * The auto-mirrored List icon flips in right-to-left layouts, unlike the other four icons.
     */
    object History : Screen("history", R.string.nav_history, Icons.AutoMirrored.Filled.List)
    object Info : Screen("info", R.string.nav_info, Icons.Default.Info)
}
