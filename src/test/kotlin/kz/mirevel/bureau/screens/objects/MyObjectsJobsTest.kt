/*
 * Drives the running app as an ordinary user to pick a default object. The test first adds a
 * second object to the stub server. It then opens the sites list from More, clicks the radio
 * button in that object's row and checks that the default-object setting now holds the object's
 * id. Finally it goes back, reopens the list and checks that the same radio is shown selected, so
 * the screen reads the stored choice.
 */
package kz.mirevel.bureau.screens.objects

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kz.mirevel.bureau.MainActivity
import kz.mirevel.bureau.core.interactor.SettingsInteractor
import kz.mirevel.bureau.core.settings.Settings
import kz.mirevel.bureau.support.RunningApp
import kz.mirevel.bureau.support.waitForText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class MyObjectsJobsTest {
    /**
     * Logs in with the user's credentials. As the outer rule, it is set up before the compose rule
     * launches MainActivity and torn down after it.
     */
    private val app = RunningApp(StubServer.USER_PHONE, StubServer.USER_PASSWORD)
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    /**
     * Waits for "South tower", so it only returns once the list holds the object the test added;
     * without that object it never finds the text.
     */
    private fun openMySites() {
        compose.onNodeWithText("Sites").performClick()
        compose.waitForText("South tower")
    }

    /** The radio button in the row of this name. */
    private fun radioOf(name: String): SemanticsNodeInteraction {
        // Takes the row text's bounds and keeps the selectable nodes whose vertical centre lies
        // between the row's top and bottom. For example, a row from y 100 to 160 matches a radio
        // centred at 130. If several nodes match, onFirst takes the first.
        val row = compose.onNodeWithText(name).fetchSemanticsNode().boundsInRoot
        return compose.onAllNodes(isSelectable())
            .filter(SemanticsMatcher("in the row of $name") { it.boundsInRoot.center.y in row.top..row.bottom })
            .onFirst()
    }

    @Test
    fun pickADefaultObject() {
        // A user of no object sees every object.
        app.server.objects["obj-2"] = app.server.objects[StubServer.OBJECT_ID]!!.deepCopy()
            .put("id", "obj-2").put("name", "South tower")
        compose.waitForText("More")
        compose.onNodeWithText("More").performClick()
        compose.waitForText("Sites")
        openMySites()
        compose.onNodeWithText(StubServer.OBJECT_NAME).assertExists()
        radioOf("South tower").performClick()
        // Reads the stored setting through the app's Koin container, so it checks what was saved
        // rather than what the screen shows.
        assertEquals("obj-2", GlobalContext.get().get<SettingsInteractor>().getSetting(Settings.DEFAULT_OBJECT))

        // Opened again, the list shows the stored choice.
        compose.onNodeWithContentDescription("Back").performClick()
        // Waiting for "Sites" confirms that Back returned to the More screen before the list is
        // opened a second time.
        compose.waitForText("Sites")
        openMySites()
        radioOf("South tower").assertIsSelected()
    }
}
