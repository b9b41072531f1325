/*
 * Drives MainActivity's bottom bar through Compose test rules. The tab helper matches both the
 * label text and the Tab role, so a screen title with the same text is never tapped by mistake.
 * The test then checks that each tab shows its screen's title and that the info screen shows the
 * installed version.
 */
package com.peltevel.alzclear

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Taps the bottom bar's tab with this label. */
fun ComposeTestRule.tab(label: String) =
    onNode(hasText(label) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)).performClick()

@RunWith(AndroidJUnit4::class)
class NavigationTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    // Resolves strings through the running activity, so expected texts match what it shows; args
    // fill format placeholders.
    private fun text(id: Int, vararg args: Any) = rule.activity.getString(id, *args)

    @Test
    fun eachTabShowsItsScreenAndInfoShowsTheVersion() {
        // This passes before any tap, so the gamma screen is taken to be the first screen.
        rule.onNodeWithText(text(R.string.freq_gamma)).assertExists()
        val titles = mapOf(
            R.string.nav_theta to R.string.timer_sleep_title,
            R.string.nav_music to R.string.music_title,
            R.string.nav_history to R.string.history_title,
            R.string.nav_info to R.string.info_title,
            R.string.nav_gamma to R.string.freq_gamma
        )
        // mapOf keeps insertion order, so the gamma tab is tapped last and the test returns to the
        // first screen from the info screen.
        titles.forEach { (tab, title) ->
            rule.tab(text(tab))
            rule.onNodeWithText(text(title)).assertExists()
        }
        rule.tab(text(R.string.nav_info))
        // The expected text is the version format string filled with "1.0".
        rule.onNodeWithText(text(R.string.info_installed_version, "1.0")).assertExists()
    }
}
