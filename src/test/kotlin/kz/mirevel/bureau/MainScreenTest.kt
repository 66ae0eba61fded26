/*
 * Starts the app with the admin's phone and password handed to RunningApp and no login step, and
 * expects it to open at the tab bar. It then checks the five tab labels and that Events is
 * selected first. Last, it checks that clicking a tab shows that tab's screen and moves the
 * selection to it.
 */
package kz.mirevel.bureau

import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kz.mirevel.bureau.support.RunningApp
import kz.mirevel.bureau.support.waitForText
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val app = RunningApp(StubServer.ADMIN_PHONE, StubServer.ADMIN_PASSWORD)
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test
    fun aStoredTokenStartsAtTheTabsAndATabClickSwitchesTheScreen() {
        // The first tab, access-device events, with the seeded event.
        compose.waitForText("Main gate", substring = true)
        listOf("Events", "Notifications", "Requests", "Passes", "More").forEach { compose.onNodeWithText(it).assertExists() }
        compose.onNodeWithText("Events").assertIsSelected()

        compose.onNodeWithText("Passes").performClick()
        // Waits for the passes screen's own heading, not the tab label, which is already on
        // screen.
        compose.waitForText("Пропуска")
        compose.onNodeWithText("Passes").assertIsSelected()
        compose.onNodeWithText("Events").assertIsNotSelected()

        compose.onNodeWithText("More").performClick()
        // The profile name shows that the More screen belongs to the admin.
        compose.waitForText("Petrov Sergey")
        compose.onNodeWithText("Trusted persons").assertExists()
        compose.onNodeWithText("More").assertIsSelected()
    }
}
