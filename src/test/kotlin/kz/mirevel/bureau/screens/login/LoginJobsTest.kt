package kz.mirevel.bureau.screens.login

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.core.content.FileProvider
import kz.mirevel.bureau.MainActivity
import kz.mirevel.bureau.screens.face.LivePreviewActivity
import kz.mirevel.bureau.support.RunningApp
import kz.mirevel.bureau.support.logIn
import kz.mirevel.bureau.support.waitForText
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.io.File

/** The login, registration and recovery jobs, done on the running app against the stub server. */
@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {
    private val app = RunningApp()
    // The v2 rule runs the screens' coroutines on the main thread, as a device does, also when they
    // resume from a network call; the first one resumes them on the client's thread, off main.
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    private fun role(role: Role) = SemanticsMatcher.expectValue(SemanticsProperties.Role, role)

    /** From Login to the registration screen, then Register with this phone on the stub server. */
    private fun register(phone: String) {
        compose.waitForText("SIGN IN")
        compose.onNodeWithText("Don't have an account?", substring = true).performClick()
        compose.waitForText("REGISTER")
        field("Phone number").performTextReplacement(phone)
        field("Server").performTextReplacement(app.server.url())
        compose.onNodeWithText("REGISTER").performClick()
    }

    /** On the finish screen: password, email, and both agreements (a release build leaves them unchecked). */
    private fun fillFinishForm() {
        compose.waitForText("CONTINUE")
        field("Password").performTextReplacement("secret1")
        field("Email").performTextReplacement("new@example.com")
        compose.onAllNodes(role(Role.Checkbox)).apply { for (i in 0..1) get(i).performScrollTo().performClick() }
    }

    /** Continue on the finish screen; the app opens its tabs. Returns the user the server now holds. */
    private fun continueToTheTabs(phone: String) = run {
        compose.onNodeWithText("CONTINUE").performScrollTo().performClick()
        compose.waitForText("Passes")
        app.server.users.values.single { it["phone"].asText() == phone }
    }

    /** Answers the activity that the app started for a result, as the other app would. */
    private fun answer(result: (Intent) -> Intent?) {
        val started = shadowOf(compose.activity).nextStartedActivityForResult.intent
        shadowOf(compose.activity).receiveResult(started, Activity.RESULT_OK, result(started))
    }

    @Test
    fun aWrongPasswordShowsTheServersMessageAndStaysOnLogin() {
        compose.logIn(app.server, StubServer.USER_PHONE, "wrong")
        compose.waitForText(StubServer.MSG_WRONG_PASSWORD)
        compose.onNodeWithText("SIGN IN").assertExists()
        compose.onNodeWithText("Passes").assertDoesNotExist()
        assertTrue(app.server.sessions.isEmpty())
    }

    @Test
    fun aNewPhoneRegistersBySmsWithAnIdCardPdf() {
        register(NEW_PHONE)
        // The user types the code that the SMS brought.
        compose.waitForText("We sent a code to", substring = true)
        compose.onNode(hasSetTextAction()).performTextInput(app.server.smsCodes[NEW_PHONE]!!)
        compose.onNodeWithText("REGISTER").performClick()
        fillFinishForm()
        compose.onNodeWithText("Add").performScrollTo().performClick()
        // The picker is answered as a documents app would: a content Uri that can be queried and read.
        val pdf = "%PDF-1.4 id card".toByteArray()
        val picked = File(compose.activity.cacheDir, "id-card.pdf").apply { writeBytes(pdf) }
        answer {
            assertEquals(Intent.ACTION_GET_CONTENT, it.action)
            assertEquals("application/pdf", it.type)
            Intent().setData(FileProvider.getUriForFile(compose.activity, "kz.mirevel.bureau.provider", picked))
        }
        compose.waitForText("id-card.pdf")

        val user = continueToTheTabs(NEW_PHONE)
        assertEquals("idcard", user["personalData"]["type"].asText())
        assertArrayEquals(pdf, app.server.files[user["personalData"]["idCardIdentifier"].asText()]!!.bytes())
        assertEquals("secret1", user["password"].asText())
    }

    @Test
    fun aOneTimePasswordRegistersWithAPhotoFromTheCamera() {
        register(StubServer.ONE_TIME_PHONE)
        compose.waitForText("SIGN IN")
        field("Password").performTextReplacement(StubServer.ONE_TIME_PASSWORD)
        compose.onNodeWithText("SIGN IN").performClick()
        fillFinishForm()
        compose.onNode(role(Role.Switch)).performClick()
        compose.onNodeWithText("Add").performScrollTo().performClick()

        val jpeg = byteArrayOf(-1, -40, -1, -39)
        answer { intent ->
            assertEquals(LivePreviewActivity::class.java.name, intent.component!!.className)
            // The photo screen asks the camera app, which writes the JPEG where the shared Uri points.
            val preview = Robolectric.buildActivity(LivePreviewActivity::class.java, intent).setup().get()
            val camera = shadowOf(preview).nextStartedActivityForResult
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
            val output = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
            File(preview.cacheDir, output.lastPathSegment!!).writeBytes(jpeg)
            shadowOf(preview).receiveResult(camera.intent, Activity.RESULT_OK, null)
            assertEquals(Activity.RESULT_OK, shadowOf(preview).resultCode)
            shadowOf(preview).resultIntent
        }
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Add").fetchSemanticsNodes().isEmpty() }
        field("First name").performScrollTo().performTextReplacement("Ivan")
        field("Last name").performScrollTo().performTextReplacement("Sidorov")

        val user = continueToTheTabs(StubServer.ONE_TIME_PHONE)
        assertEquals("Ivan", user["firstName"].asText())
        assertEquals("manually", user["personalData"]["type"].asText())
        assertArrayEquals(jpeg, app.server.files[user["personalData"]["photo"].asText()]!!.bytes())
        assertFalse(app.server.pendingUsers.containsKey(StubServer.ONE_TIME_PHONE))
    }

    @Test
    fun aRegisteredPhoneOnTheRegistrationScreenEntersItsPassword() {
        register(StubServer.USER_PHONE)
        compose.waitForText("SIGN IN")
        compose.onNodeWithText("REGISTER").assertDoesNotExist()
        field("Password").performTextReplacement(StubServer.USER_PASSWORD)
        compose.onNodeWithText("SIGN IN").performClick()
        compose.waitForText("Passes")
        assertEquals(StubServer.USER_ID, app.server.sessions.values.single()["userId"].asText())
    }

    @Test
    fun aRecoveredPasswordLogsIn() {
        // The server is set on Login by a first try with the forgotten password.
        compose.logIn(app.server, StubServer.USER_PHONE, "forgotten")
        compose.waitForText(StubServer.MSG_WRONG_PASSWORD)
        // The message covers the bottom of the screen, where Continue will be, until it goes.
        compose.waitUntil(10_000) { compose.onAllNodesWithText(StubServer.MSG_WRONG_PASSWORD).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Forgot password?").performClick()
        compose.waitForText("Password recovery")
        field("Phone number").performTextReplacement(StubServer.USER_PHONE)
        field("Password").performTextReplacement("newpass1")
        compose.onNodeWithText("CONTINUE").performClick()

        compose.waitForText("We sent a code to", substring = true)
        assertEquals(StubServer.DEFAULT_SMS_CODE, app.server.smsCodes[StubServer.USER_PHONE])
        compose.onNode(hasSetTextAction()).performTextInput(StubServer.DEFAULT_SMS_CODE)
        compose.onNodeWithText("CHANGE PASSWORD").performClick()
        compose.waitForText("Passes")
        assertEquals("newpass1", app.server.users[StubServer.USER_ID]!!["password"].asText())
        assertEquals(StubServer.USER_ID, app.server.sessions.values.single()["userId"].asText())
    }

    private companion object {
        const val NEW_PHONE = "77009998877"
    }
}
