package kz.mirevel.bureau

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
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
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test
    fun startsAtLoginAndLogsInToTheTabs() {
        compose.logIn(app.server, StubServer.USER_PHONE, StubServer.USER_PASSWORD)
        compose.waitForText("Passes")
        compose.onNodeWithText("More").assertExists()
    }
}
