/*
 * Opens the Notifications tab of the running app and checks that the seeded history entry is
 * listed with its name and formatted date. Tapping the entry opens the details screen with the
 * same two values.
 */
package kz.mirevel.bureau.screens.events

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kz.mirevel.bureau.MainActivity
import kz.mirevel.bureau.support.RunningApp
import kz.mirevel.bureau.support.waitForText
import kz.mirevel.bureau.utils.DateUtils
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer
import java.time.Instant
import java.util.Date

/** The pass history, under the Notifications tab. */
@RunWith(RobolectricTestRunner::class)
class EventsJobsTest {
    private val app = RunningApp(StubServer.USER_PHONE, StubServer.USER_PASSWORD)
    // The v2 rule: the screens' coroutines resume on the main thread, as on a device.
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test
    fun theHistoryListsAnEntryThatOpensWithItsNameAndDate() {
        // The expected texts come from the server's seeded record, so they follow the seed if it
        // changes.
        val entry = app.server.history.getValue(StubServer.HISTORY_ID)
        val name = entry["displayName"].asText()
        // The ISO date is formatted with the app's display format in the test's default time zone,
        // which is the text the screen must show.
        val date = DateUtils.dateTimeFormat.format(Date.from(Instant.parse(entry["date"].asText())))
        // Waiting for the tab label first makes sure MainActivity has reached the tabs after the
        // rule's login.
        compose.waitForText("Notifications")
        compose.onNodeWithText("Notifications").performClick()
        compose.waitForText(name)
        compose.onNodeWithText(date).assertExists()
        compose.onNodeWithText(name).performClick()
        compose.waitForText("Event details")
        compose.onNodeWithText(name).assertExists()
        compose.onNodeWithText(date).assertExists()
    }
}
