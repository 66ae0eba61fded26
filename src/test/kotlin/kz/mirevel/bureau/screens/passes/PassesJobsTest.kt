/*
 * Exercises the pass screens of the running app, logged in as an administrator, against the stub
 * server. The tests cover searching and filtering the list, creating person and vehicle passes
 * through the form and its date and time dialogs, editing, closing, and sharing a pass as a QR
 * image that is decoded back with ZXing. PassFilter is shared state that outlives each activity,
 * so the @After method clears it after every test. The helper openTheSeededPass builds on
 * openPasses. rows() counts list rows, and lines() measures how many lines a text was laid out on.
 */
package kz.mirevel.bureau.screens.passes

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.text.TextLayoutResult
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import kz.mirevel.bureau.MainActivity
import kz.mirevel.bureau.screens.qr.PassQrGenerateActivity
import kz.mirevel.bureau.support.RunningApp
import kz.mirevel.bureau.support.addAnotherSite
import kz.mirevel.bureau.support.pickInSheet
import kz.mirevel.bureau.support.pickTheSeededOffice
import kz.mirevel.bureau.support.waitForText
import kz.mirevel.bureau.utils.DateUtils
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

/** The pass jobs through the running app, as the object's administrator (who sees every pass). */
@RunWith(RobolectricTestRunner::class)
class PassesJobsTest {
    /**
     * The administrator sees every pass. This rule is the outer one, so the login is in place
     * before MainActivity starts.
     */
    private val app = RunningApp(StubServer.ADMIN_PHONE, StubServer.ADMIN_PASSWORD)
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @After
    fun resetTheFilter() {
        // The query and statuses live in PassFilter outside any one screen. Without this reset,
        // one test's search or status filter would narrow the next test's list.
        PassFilter.searchQuery.value = ""
        PassFilter.statuses = emptyList()
        // Lets the main looper run the notice of that write (see PassesTest.tearDown).
        compose.waitForIdle()
    }

    private fun openPasses() {
        compose.waitForText("Passes")
        compose.onNodeWithText("Passes").performClick()
        // "Создан" is the status shown on the seeded pass, so seeing it means the first page has
        // loaded.
        compose.waitForText("Создан")
    }

    /**
     * Counts rows as the nodes whose text contains "Начало", which assumes each row shows it once.
     * With the seeded pass and one copy, the count is 2.
     */
    private fun rows() = compose.onAllNodesWithText("Начало", substring = true).fetchSemanticsNodes().size

    /**
     * Opens the seeded pass by its status text, then waits for the given action button, which
     * shows that the pass view has loaded.
     */
    private fun openTheSeededPass(action: String) {
        openPasses()
        compose.onNodeWithText("Создан").performClick()
        compose.waitForText(action)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun listSearchFilterByStatusAndOpenOne() {
        // The copy is closed, and only its comment contains "furniture", so searching for that
        // word should leave it as the only row.
        app.server.passes["pass-other"] = app.server.passes[StubServer.PASS_ID]!!.deepCopy()
            .put("id", "pass-other").put("status", "closed").put("comment", "Delivery of furniture")
        openPasses()
        // Paging loads asynchronously, so row counts are polled for up to 10 000 ms rather than
        // checked once.
        compose.waitUntil(10_000) { rows() == 2 }
        compose.onNodeWithText("Закрыт").assertExists()
        // Each row is named after its guest.
        assertEquals(2, compose.onAllNodesWithText("Ivanova Anna").fetchSemanticsNodes().size)

        // The search field is the node that both accepts text and shows "Поиск".
        val search = compose.onNode(hasSetTextAction() and hasText("Поиск"))
        search.performTextReplacement("furniture")
        compose.waitUntil(10_000) { rows() == 1 }
        compose.onNodeWithText("Закрыт").assertExists()
        // Clearing the query brings the list back to both passes.
        search.performTextReplacement("")
        compose.waitUntil(10_000) { rows() == 2 }

        // The filter button is the icon beside the search field.
        compose.onNode(hasClickAction() and hasAnySibling(hasText("Поиск"))).performClick()
        compose.waitForText(StubServer.CABINET_NAME)
        // Each date and time cell reads "Select" on one line.
        assertEquals(listOf(1, 1, 1, 1), lines("Select"))
        compose.onNodeWithText("Закрыт").performClick()
        compose.onNode(hasText("Filter") and hasClickAction()).performClick()
        // Choosing the "Закрыт" status and pressing Filter leaves only the closed copy, so the
        // "Создан" row disappears.
        compose.waitUntil(10_000) { rows() == 1 }
        compose.onNodeWithText("Создан").assertDoesNotExist()
        // The "1" is the badge beside the filter button, counting the one chosen status.
        compose.onNodeWithText("1").assertExists()

        // Reset, on the filter screen, brings the whole list back and clears the badge.
        compose.onNode(hasClickAction() and hasAnySibling(hasText("Поиск"))).performClick()
        compose.onNodeWithText("Reset").performClick()
        compose.waitUntil(10_000) { rows() == 2 }
        compose.onNodeWithText("1").assertDoesNotExist()

        // The closed copy opens without a "Close pass" action.
        compose.onNodeWithText("Закрыт").performClick()
        compose.waitForText("Delivery of furniture")
        compose.onNodeWithText("Close pass").assertDoesNotExist()
    }

    /**
     * Matching on both the text and a click action skips plain labels with the same words.
     * Scrolling first reaches buttons further down a long form.
     */
    private fun tap(text: String) = compose.onNode(hasText(text) and hasClickAction()).performScrollTo().performClick()

    /** A new one-time pass at the seeded office, for the guest that guest() picks. */
    private fun createPass(comment: String, guest: () -> Unit) {
        // Runs before the form opens, so the form loads with the extra site on the server.
        app.server.addAnotherSite()
        // The add button is found as the clickable node beside the "Пропуска" title.
        compose.onNode(hasClickAction() and hasAnySibling(hasText("Пропуска"))).performClick()
        compose.waitForText("New pass")
        compose.pickTheSeededOffice()
        tap("Разовый")
        guest()
        tap("Date")
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        tap("Time")
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(14, 30) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The picked date and time each show on one line.
        assertEquals(listOf(1), lines(DateUtils.dateFormat.format(Date())))
        assertEquals(listOf(1), lines("14:30"))
        compose.onNode(hasSetTextAction() and hasText("Comment")).performScrollTo().performTextReplacement(comment)
        tap("SAVE")
        // Seeing the "Пропуска" title again means the save closed the form.
        compose.waitForText("Пропуска")
    }

    /** The line counts of the texts that read text. */
    private fun lines(text: String) = compose.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().map {
        mutableListOf<TextLayoutResult>().also { layouts -> it.config[SemanticsActions.GetTextLayoutResult].action!!(layouts) }
            .single().lineCount
    }

    /**
     * single() fails if no stored pass, or more than one, has this comment.
     */
    private fun saved(comment: String) = app.server.passes.values.single { it["comment"].asText() == comment }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPassForAnEmployeeAndOneForAVehicleShowInTheList() {
        openPasses()
        createPass("Visit of the plumber") {
            tap("Физ лицо")
            compose.pickInSheet("User", "Sidorov Pavel Olegovich")
        }
        // The seeded pass plus the new one gives 2 rows.
        compose.waitUntil(10_000) { rows() == 2 }
        // The server stores the chosen employee's id under "userId".
        assertEquals(StubServer.EMPLOYEE_ID, saved("Visit of the plumber")["userId"].asText())
        // The row shows the name without the patronymic that the picker showed.
        compose.onNodeWithText("Sidorov Pavel").assertExists()

        createPass("Van of the plumber") {
            tap("Авто/мототранспорт")
            compose.pickInSheet("Plate number", StubServer.VEHICLE_PLATE)
        }
        // The vehicle pass makes a third row.
        compose.waitUntil(10_000) { rows() == 3 }
        assertEquals("vehicle", saved("Van of the plumber")["passType"].asText())
        // Searching after coming back from another screen narrows the list too.
        compose.onNode(hasSetTextAction() and hasText("Поиск")).performTextReplacement(StubServer.VEHICLE_PLATE)
        compose.waitUntil(10_000) { rows() == 1 }
    }

    @Test
    fun editAPass() {
        openTheSeededPass("Edit pass")
        tap("Edit pass")
        compose.waitForText("Office")
        compose.pickInSheet("Office", StubServer.CABINET_NAME)
        compose.pickInSheet("User", "Sidorov Pavel Olegovich")
        compose.onNode(hasSetTextAction() and hasText("Comment")).performScrollTo().performTextReplacement("Monthly visits")
        // Records the size of the call log before saving, so only the calls made after the save
        // are counted below.
        val before = app.server.calls.size
        tap("SAVE")
        // Waits on the server's stored record rather than on the screen.
        compose.waitUntil(10_000) { app.server.passes[StubServer.PASS_ID]!!["comment"].asText() == "Monthly visits" }
        assertEquals(StubServer.EMPLOYEE_ID, app.server.passes[StubServer.PASS_ID]!!["userId"].asText())
        // Back on the pass (the form, which holds the same texts, is gone), which shows the edit.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("SAVE").fetchSemanticsNodes().isEmpty() }
        compose.waitForText("Monthly visits")
        compose.waitForText("Sidorov Pavel Olegovich")
        // Letting pending work finish first means any repeated reload would already show up in the
        // count below.
        compose.waitForIdle()
        // The pass is loaded once after the save, not over and over.
        assertEquals(1, app.server.calls.drop(before).count { it == "GET /api/pass/${StubServer.PASS_ID}" })
    }

    @Test
    fun closeAPass() {
        openTheSeededPass("Close pass")
        compose.onNodeWithText("Close pass").performClick()
        // Back on the list, which shows the pass closed.
        compose.waitForText("Закрыт")
        compose.onNodeWithText("Пропуска").assertExists()
        // ShadowToast gives the text of the most recent toast shown.
        assertEquals("Pass closed", ShadowToast.getTextOfLatestToast())
        assertEquals("closed", app.server.passes[StubServer.PASS_ID]!!["status"].asText())
    }

    /**
     * NATIVE graphics mode makes Robolectric draw real pixels, which the QR decode at the end
     * reads.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun shareAPassAsAQrCode() {
        openTheSeededPass("Share")
        compose.onNodeWithText("Share").performClick()
        // nextStartedActivity takes the intent the Share click started from the shadow's queue,
        // without running that activity.
        val started = shadowOf(compose.activity).nextStartedActivity
        assertEquals(PassQrGenerateActivity::class.java.name, started.component?.className)
        assertEquals(StubServer.PASS_ID, started.getStringExtra(Intent.EXTRA_TEXT))

        // Builds and runs the QR activity with the captured intent, so it receives the pass id
        // under EXTRA_TEXT.
        val qr = Robolectric.buildActivity(PassQrGenerateActivity::class.java, started).setup().get()
        compose.waitForText("SHARE")
        compose.onNodeWithText("SHARE").performClick()
        // The started intent carries the send intent under EXTRA_INTENT, as a chooser intent does.
        val send = shadowOf(qr).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The shared image holds the code, which reads back as the pass id.
        val image = qr.contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) }
        // Copies the ARGB pixels row by row, with a stride equal to the width, which is the layout
        // RGBLuminanceSource expects.
        val pixels = IntArray(image.width * image.height)
        image.getPixels(pixels, 0, image.width, 0, 0, image.width, image.height)
        // HybridBinarizer turns the luminance into black and white. decode throws if it finds no
        // code, which fails the test.
        val code = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(image.width, image.height, pixels))))
        assertEquals(StubServer.PASS_ID, code.text)
    }
}
