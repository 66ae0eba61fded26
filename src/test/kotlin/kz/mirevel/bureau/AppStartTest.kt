package kz.mirevel.bureau

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import kotlinx.coroutines.test.StandardTestDispatcher
import kz.mirevel.bureau.support.RunningApp
import kz.mirevel.bureau.support.logIn
import kz.mirevel.bureau.support.waitForText
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val app = RunningApp()
    // Its effects run on the main thread, as on a device, also after a network call.
    private val compose = createAndroidComposeRule<MainActivity>(StandardTestDispatcher())

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test
    fun startsAtLoginAndLogsInToTheTabs() {
        compose.logIn(app.server, StubServer.USER_PHONE, StubServer.USER_PASSWORD)
        compose.waitForText("Passes")
        compose.onNodeWithText("More").assertExists()
    }
}
