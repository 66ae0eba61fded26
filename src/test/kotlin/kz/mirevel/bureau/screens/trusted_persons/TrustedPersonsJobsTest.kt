/*
 * A UI test, in a Robolectric-run MainActivity logged in as the regular user, of the trusted
 * persons list and its create form. It opens the list from More and checks that an empty save is
 * refused with a toast and no new record. It then fills names and phone, picks address and user in
 * bottom sheets and both dates in the platform date picker, and saves. The result is checked on
 * the returned list and in the stub server's trustedPersons map.
 */
package kz.mirevel.bureau.screens.trusted_persons

import android.app.DatePickerDialog
import android.content.DialogInterface
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import kz.mirevel.bureau.MainActivity
import kz.mirevel.bureau.support.RunningApp
import kz.mirevel.bureau.support.pickInSheet
import kz.mirevel.bureau.support.waitForText
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class TrustedPersonsJobsTest {
    private val app = RunningApp(StubServer.USER_PHONE, StubServer.USER_PASSWORD)
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    /**
     * Scrolls the clickable node into view first, as the form may be longer than the screen.
     */
    private fun tap(matcher: SemanticsMatcher) = compose.onNode(matcher and hasClickAction()).performScrollTo().performClick()

    /** Picks a day in the date cell at index, the days ahead of today. */
    private fun pickDate(index: Int, daysAhead: Int) {
        // index picks among the form's clickable Date fields: 0 for the first and 1 for the
        // second.
        compose.onAllNodes(hasText("Date") and hasClickAction())[index].performScrollTo().performClick()
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        // Calendar.add rolls over month and year ends, so seven days ahead of the 28th lands in
        // the next month.
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, daysAhead) }
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
        // Clicking the positive button delivers the set date to the dialog's listener.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /**
     * The list opens from More; "+" opens the form, whose sheets offer the addresses and users
     * that the server holds. An empty form is refused first, with the address asked for.
     */
    @Test
    fun openTheListFromMoreAndCreateOne() {
        compose.waitForText("More")
        compose.onNodeWithText("More").performClick()
        compose.waitForText("Trusted persons")
        compose.onNodeWithText("Trusted persons").performClick()
        compose.waitForText("Smirnova Olga Ivanovna")
        // The "+" button is a clickable sibling of the screen title that is not the Back icon.
        compose.onNode(hasClickAction() and hasAnySibling(hasText("Доверенные лица")) and !hasContentDescription("Back"))
            .performClick()

        compose.waitForText("New trusted person")
        tap(hasText("SAVE"))
        // The empty form is refused with a toast, and the server still holds just its one seeded
        // trusted person.
        compose.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "Выберите адрес" }
        assertEquals(1, app.server.trustedPersons.size)

        compose.onNode(hasSetTextAction() and hasText("Last name")).performTextReplacement("Orlov")
        compose.onNode(hasSetTextAction() and hasText("First name")).performTextReplacement("Ivan")
        compose.onNode(hasSetTextAction() and hasText("Middle name")).performTextReplacement("Petrovich")
        compose.onNode(hasSetTextAction() and hasText("Phone number")).performTextReplacement("77012223344")
        compose.pickInSheet("Address", StubServer.ADDRESS_NAME)
        compose.pickInSheet("User", StubServer.TENANT_NAME)
        // The first date is today and the second a week later.
        pickDate(0, 0)
        pickDate(1, 7)
        tap(hasText("SAVE"))

        // Back on the list, which shows the new person first.
        compose.waitForText("Orlov Ivan Petrovich")
        compose.onNodeWithText("New trusted person").assertDoesNotExist()
        // Finds the new record by the confidant's full name built from the three name fields;
        // single fails if none or more than one match.
        val saved = app.server.trustedPersons.values.single { it["confidant"]["name"].asText() == "Orlov Ivan Petrovich" }
        assertEquals("77012223344", saved["confidant"]["phone"].asText())
        assertEquals(StubServer.ADDRESS_ID, saved["addressId"].asLong())
        assertEquals(StubServer.TENANT_ID, saved["tenantId"].asLong())
    }
}
