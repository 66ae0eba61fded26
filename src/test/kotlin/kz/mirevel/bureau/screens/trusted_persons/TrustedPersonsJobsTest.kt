package kz.mirevel.bureau.screens.trusted_persons

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import kz.mirevel.bureau.MainActivity
import kz.mirevel.bureau.support.RunningApp
import kz.mirevel.bureau.support.waitForText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class TrustedPersonsJobsTest {
    private val app = RunningApp(StubServer.USER_PHONE, StubServer.USER_PASSWORD)
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    /**
     * The list opens from More. Creating one cannot succeed: the form's addresses and tenants are
     * never loaded (issue 5), so the address sheet is empty and saving asks for an address.
     */
    @Test
    fun openTheListFromMoreAndTryToCreateOne() {
        compose.waitForText("More")
        compose.onNodeWithText("More").performClick()
        compose.waitForText("Trusted persons")
        compose.onNodeWithText("Trusted persons").performClick()
        compose.waitForText("Smirnova Olga Ivanovna")
        compose.onNode(hasClickAction() and hasAnySibling(hasText("Доверенные лица")) and !hasContentDescription("Back"))
            .performClick()

        compose.waitForText("New trusted person")
        compose.onNode(hasSetTextAction() and hasText("Last name")).performTextReplacement("Orlov")
        compose.onNode(hasSetTextAction() and hasText("First name")).performTextReplacement("Ivan")
        compose.onNode(hasSetTextAction() and hasText("Phone number")).performTextReplacement("77012223344")
        compose.onNode(hasText("Address") and hasClickAction()).performClick()
        // The sheet opens with its title and nothing to pick.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Address").fetchSemanticsNodes().size == 2 }
        val choice = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.RadioButton)
        assertEquals(0, compose.onAllNodes(choice).fetchSemanticsNodes().size)
        compose.onNodeWithContentDescription("Close sheet").performClick()

        compose.onNode(hasText("SAVE") and hasClickAction()).performScrollTo().performClick()
        compose.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "Выберите адрес" }
        compose.onNodeWithText("New trusted person").assertExists()
        assertEquals(1, app.server.trustedPersons.size)
    }
}
