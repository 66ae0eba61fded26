/*
 * UI tests, in a Robolectric-run MainActivity logged in as the administrator, of screens reached
 * from More: the push switch, profile editing, and the About screen's debug menu. RunningApp, the
 * outer rule, starts the stub server and logs in before the compose rule launches the activity.
 * Each test checks the result both on screen and in the server's sessions and users maps. Waits
 * poll for up to ten seconds, since the app's network calls finish asynchronously.
 */
package kz.mirevel.bureau.screens.settings

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isOff
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import com.fasterxml.jackson.databind.node.ObjectNode
import kz.mirevel.bureau.MainActivity
import kz.mirevel.bureau.core.interactor.SettingsInteractor
import kz.mirevel.bureau.core.settings.Settings
import kz.mirevel.bureau.support.RunningApp
import kz.mirevel.bureau.support.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

/** Settings, profile edit, About and Debug, reached from More. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {
    /**
     * Outer rule of the chain below: its before runs ahead of the activity launch and its after
     * follows the activity's teardown.
     */
    private val app = RunningApp(StubServer.ADMIN_PHONE, StubServer.ADMIN_PASSWORD)
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    /** The administrator's one session, as the server holds it. */
    private val session: ObjectNode get() = app.server.sessions.values.single()
    /**
     * getValue throws if the administrator is missing, instead of returning null.
     */
    private val admin: ObjectNode get() = app.server.users.getValue(StubServer.ADMIN_ID)

    /**
     * Waits for the tab and then the tile, since each may show only after the previous screen has
     * composed.
     */
    private fun openFromMore(tile: String) {
        compose.waitForText("More")
        compose.onNodeWithText("More").performClick()
        compose.waitForText(tile)
        compose.onNodeWithText(tile).performClick()
    }

    @Test
    fun thePushSwitchChangesTheProfileOnTheServer() {
        openFromMore("Settings")
        // Waits until the switch is on, meaning the loaded profile allows notifications, so the
        // click below turns it off rather than on.
        compose.waitUntil(10_000) { compose.onAllNodes(isToggleable() and isOn()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(isToggleable()).performClick()
        // The server's session record holds the setting, so this confirms the change was sent.
        compose.waitUntil(10_000) { !session["allowNotifications"].asBoolean() }
        // The reloaded profile now shows it off.
        compose.waitUntil(10_000) { compose.onAllNodes(isToggleable() and isOff()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(isToggleable()).assertIsOff()
    }

    @Test
    fun profileEditSavesBothNamesAndReturnsToTheReloadedSettings() {
        openFromMore("Settings")
        compose.waitForText("Petrov Sergey")
        // Matched as a substring, so the row's text may hold more than the name.
        compose.onNodeWithText("Petrov Sergey", substring = true).performClick()
        compose.waitForText("Edit personal data")
        // The fields are filled from the profile once it loads.
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction() and hasText("Petrov")).fetchSemanticsNodes().isNotEmpty() }
        // Each field is found by its label text together with the set-text action.
        compose.onNode(hasSetTextAction() and hasText("Last name")).performTextReplacement("Smirnov")
        compose.onNode(hasSetTextAction() and hasText("First name")).performTextReplacement("Ivan")
        compose.onNode(hasSetTextAction() and hasText("Phone number")).performTextReplacement("77009998877")
        compose.onNodeWithText("SAVE").performClick()

        // Waits on the server's user record, since saving finishes asynchronously; the other
        // fields are then checked at once.
        compose.waitUntil(10_000) { admin["lastName"].asText() == "Smirnov" }
        assertEquals("Ivan", admin["firstName"].asText())
        assertEquals("77009998877", admin["phone"].asText())
        compose.waitForText("Smirnov Ivan")
        compose.onNodeWithText("Push notifications").assertExists()
        compose.onNodeWithText("Edit personal data").assertDoesNotExist()
    }

    @Test
    fun aboutShowsTheVersionAndDebugEmulates401AndTheAppRefreshesItsToken() {
        openFromMore("About the app")
        compose.waitForText("v 1.0.47")
        // The node with a long-click action is the one a long press opens the debug menu from.
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.OnLongClick)).performTouchInput { longClick() }
        compose.waitForText("emulate 401")
        val expired = session["token"].asText()
        compose.onNodeWithText("emulate 401").performClick()
        // The server marks the token expired by setting its expiry to 0.
        compose.waitUntil(10_000) { session["tokenExpiresAt"].asLong() == 0L }

        // The next call, Settings loading the profile, meets the 401, refreshes and goes on.
        repeat(2) { compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() } }
        openFromMore("Settings")
        compose.waitForText("Petrov Sergey")
        val settings = GlobalContext.get().get<SettingsInteractor>()
        // The server's token now differs from the expired one and matches what the app stored, so
        // the refresh was saved; no SIGN IN shows, so the user was not logged out.
        assertNotEquals(expired, session["token"].asText())
        assertEquals(session["token"].asText(), settings.getSetting(Settings.TOKEN))
        compose.onNodeWithText("SIGN IN").assertDoesNotExist()
    }
}
