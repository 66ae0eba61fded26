/*
 * Starts the app logged out and drives the login screen against the stub server. One test logs out
 * from the More screen and checks that the token is cleared while the server address and the list
 * of recent servers stay. The other delivers a new push token before login. It then checks that
 * the token is stored as unsent, sent in a session after login, and then marked as sent.
 */
package kz.mirevel.bureau

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.test.StandardTestDispatcher
import kz.mirevel.bureau.core.firebase.MyFirebaseMessagingService
import kz.mirevel.bureau.core.interactor.SettingsInteractor
import kz.mirevel.bureau.core.settings.Settings
import kz.mirevel.bureau.support.RunningApp
import kz.mirevel.bureau.support.logIn
import kz.mirevel.bureau.support.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

/** Starts logged out; the user logs in on the login screen. */
@RunWith(RobolectricTestRunner::class)
class SessionTest {
    private val app = RunningApp()
    // Effects are queued to the main thread, as on a device. Under the default unconfined dispatcher
    // the login screen's coroutine resumes on the thread that finished its last call and navigates there.
    private val compose = createAndroidComposeRule<MainActivity>(StandardTestDispatcher())

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    /**
     * This is a getter, so SettingsInteractor is looked up in the global Koin on every use. It is
     * not looked up when the test instance is built, which happens before the rules run.
     */
    private val settings get() = GlobalContext.get().get<SettingsInteractor>()

    @Test
    fun logoutReturnsToLoginAndKeepsTheServerList() {
        compose.logIn(app.server, StubServer.USER_PHONE, StubServer.USER_PASSWORD)
        compose.waitForText("More")
        compose.onNodeWithText("More").performClick()
        compose.waitForText("Ivanova Anna")
        // The top bar's only button: logout.
        compose.onNode(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)).performClick()

        compose.waitForText("SIGN IN")
        // The login screen's editable server field is expected to hold the stub server's URL
        // again.
        compose.onNode(hasSetTextAction() and hasText(app.server.url())).assertExists()
        compose.onNodeWithText("More").assertDoesNotExist()
        // The token is reset to an empty string. The server address and the recent-server list
        // keep the stub server's URL.
        assertEquals("", settings.getSetting(Settings.TOKEN))
        assertEquals(app.server.url(), settings.getSetting(Settings.SERVER))
        assertEquals(listOf(app.server.url()), settings.getSetting(Settings.LAST_SERVERS))
    }

    @Test
    fun aNewPushTokenIsSentAfterLogin() {
        compose.waitForText("SIGN IN")
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onNewToken("push-token-1")
        assertEquals("push-token-1", settings.getSetting(Settings.PUSH_TOKEN))
        assertFalse(settings.getSetting(Settings.PUSH_TOKEN_SENT))

        compose.logIn(app.server, StubServer.USER_PHONE, StubServer.USER_PASSWORD)
        compose.waitForText("More")
        compose.waitUntil(10_000) {
            // The token counts as sent once some session held by the stub server has it in its
            // notifyId field.
            app.server.sessions.values.any { it.path("notifyId").asText() == "push-token-1" }
        }
        compose.waitUntil(10_000) { settings.getSetting(Settings.PUSH_TOKEN_SENT) }
    }
}
