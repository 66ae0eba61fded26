/*
 * Drives the request screens of the running app as an administrator. One test opens a request and
 * its chat and sends a message. It then acts as the other user over raw HTTP to mark that message
 * read, hands the resulting push to the app's messaging service, and waits for the message's mark
 * to turn from unread to read. The other test creates a pass request and a free-form request and
 * checks what the server stored. The helpers post() and markBeside() reach past the screens: the
 * first calls the stub server directly, and the second reads the painted icon through reflection.
 */
package kz.mirevel.bureau.screens.requests

import android.app.DatePickerDialog
import android.content.DialogInterface
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.LayoutInfo
import androidx.compose.ui.platform.InspectableValue
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.firebase.messaging.RemoteMessage
import kz.mirevel.bureau.MainActivity
import kz.mirevel.bureau.R
import kz.mirevel.bureau.core.network.model.PassLifeType
import kz.mirevel.bureau.core.firebase.MyFirebaseMessagingService
import kz.mirevel.bureau.support.RunningApp
import kz.mirevel.bureau.support.addAnotherSite
import kz.mirevel.bureau.support.pickInSheet
import kz.mirevel.bureau.support.pickTheSeededOffice
import kz.mirevel.bureau.support.waitForText
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer

/** Requests, as an administrator of the object sees them: the list, one request and its chat, the create forms. */
@RunWith(RobolectricTestRunner::class)
class RequestsJobsTest {
    /**
     * Logs in as the administrator. As the outer rule, it is ready before MainActivity starts.
     */
    private val app = RunningApp(StubServer.ADMIN_PHONE, StubServer.ADMIN_PASSWORD)
    // The v2 rule: the screens' coroutines resume on the main thread, as on a device.
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    /**
     * Waits for the text before clicking, so a screen that is still loading does not fail the
     * click.
     */
    private fun click(text: String) {
        compose.waitForText(text)
        compose.onNodeWithText(text).performClick()
    }

    @Test
    fun aRequestOpensAndItsChatSendsAMessageThatTheOtherSideThenReads() {
        click("Requests")
        click("Parking")
        compose.waitForText("Can my guest park at entrance 2 tomorrow?")
        click("Chat with the site")
        compose.waitForText("Yes, entrance 2 is open for guests.")
        // The chat has a single editable field, and its IME action sends the message.
        compose.onNode(hasSetTextAction()).performTextInput("Come at ten")
        compose.onNode(hasSetTextAction()).performImeAction()
        waitShown("Come at ten")
        // The sent message is read from the server's store, where its sender must be the
        // administrator.
        val sent = app.server.requestMessages.values.single { it["text"].asText() == "Come at ten" }
        assertEquals(StubServer.ADMIN_ID, sent["fromUserId"].asText())
        // A message that has just been sent carries the unread mark.
        assertEquals(R.drawable.ic_message_status_unread, markBeside("Come at ten"))

        // The user reads it in his app, and the server tells the administrator's phone by a push.
        val token = post("/api/user/device/authorize", """{"phone":"${StubServer.USER_PHONE}","password":"${StubServer.USER_PASSWORD}"}""")["token"].asText()
        // As the user, marks the administrator's message read on the server.
        post("/api/request/${StubServer.REQUEST_ID}/read-messages", """{"messageIds":["${sent["id"].asText()}"]}""", token)
        val readEvent = """{"eventName":"RequestMessagesIsReadedEvent","id":"${StubServer.REQUEST_ID}","data":{"readedMessageIds":["${sent["id"].asText()}"]}}"""
        // The push is handed straight to the app's messaging service, with the event JSON under
        // the data key "json".
        Robolectric.setupService(MyFirebaseMessagingService::class.java)
            .onMessageReceived(RemoteMessage.Builder("server").addData("json", readEvent).build())
        // The mark changes to the read icon only after the app has handled that event.
        compose.waitUntil(10_000) { markBeside("Come at ten") == R.drawable.ic_message_status_read }
    }

    @Test
    fun aPassRequestAndAFreeFormRequestAreCreatedAndListed() {
        app.server.addAnotherSite()
        click("Requests")
        compose.waitForText("Parking")
        compose.onNodeWithContentDescription("New request").performClick()
        click("Pass")
        compose.pickTheSeededOffice()
        // The label comes from the enum's toStr, so the test uses the same text as the app.
        click(PassLifeType.once.toStr())
        click("Date")
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        compose.onNodeWithText("SAVE").performScrollTo().performClick()
        compose.waitForText("Pass request")
        // The request-type chooser is gone, so the form has closed back to the list.
        compose.onNodeWithText("Select request type").assertDoesNotExist()
        val data = app.server.requests.values.single { it["type"].asText() == "create_pass" }["data"]
        // The stored request data holds the seeded cabinet and the once life type.
        assertEquals(listOf(StubServer.CABINET_ID, "once"), listOf(data["cabinetId"].asText(), data["lifeType"].asText()))

        compose.onNodeWithContentDescription("New request").performClick()
        click("Free form")
        compose.pickInSheet("Site", StubServer.OBJECT_NAME)
        compose.onNode(hasSetTextAction() and hasText("Topic")).performTextInput("Lift")
        compose.onNode(hasSetTextAction() and hasText("Message")).performTextInput("The lift on floor 3 is broken")
        compose.onNodeWithText("SAVE").performScrollTo().performClick()
        waitShown("Lift")
        compose.onNodeWithText("Select request type").assertDoesNotExist()
        // The seeded request is also free-form, so it is left out by its id.
        val freeForm = app.server.requests.values.single { it["type"].asText() == "freeform" && it["id"].asText() != StubServer.REQUEST_ID }
        assertEquals("The lift on floor 3 is broken", freeForm["data"]["message"].asText())
    }

    /**
     * Adds the Bearer header only when a token is given. It parses the response body as a JSON
     * tree and closes the response through use.
     */
    private fun post(path: String, json: String, token: String? = null) = OkHttpClient().newCall(
        Request.Builder().url(app.server.url() + path).post(json.toRequestBody("application/json".toMediaType()))
            .apply { token?.let { header("Authorization", "Bearer $it") } }.build()
    ).execute().use { ObjectMapper().readTree(it.body!!.string()) }

    /** A text shown on screen, not one typed into a field. */
    private fun shown(text: String) = hasText(text) and !hasSetTextAction()

    /**
     * Waits for displayed text, not for the field that holds what was typed.
     */
    private fun waitShown(text: String) = compose.waitUntil(10_000) { compose.onAllNodes(shown(text)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * The read mark beside a message of one's own is an icon without a description, so this finds
     * the picture that it paints, under the message's bubble, and gives its resource.
     */
    private fun markBeside(text: String): Int {
        // Collects the painter of each modifier whose inspector name is "paint". It then recurses
        // into the children, which it reaches by calling getChildren$ui through reflection.
        fun LayoutInfo.painters(): List<Any?> = getModifierInfo().mapNotNull { info ->
            (info.modifier as? InspectableValue)?.takeIf { it.nameFallback == "paint" }
                ?.inspectableElements?.single { it.name == "painter" }?.value
        } + (javaClass.getMethod("getChildren\$ui").invoke(this) as List<*>).flatMap { (it as LayoutInfo).painters() }
        // The text node's parent layout is the bubble, and single() requires exactly one painted
        // image under it, the mark.
        val bubble = compose.onNode(shown(text)).fetchSemanticsNode().layoutInfo.parentInfo!!
        val painter = bubble.painters().single() as BitmapPainter
        // The private "image" field is read through reflection. The Robolectric shadow of its
        // bitmap records the resource id the bitmap was created from.
        val image = BitmapPainter::class.java.getDeclaredField("image").apply { isAccessible = true }.get(painter) as ImageBitmap
        return shadowOf(image.asAndroidBitmap()).createdFromResId
    }
}
