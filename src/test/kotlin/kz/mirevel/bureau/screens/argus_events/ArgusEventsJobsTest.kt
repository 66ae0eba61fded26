/*
 * Drives the running app through MainActivity against the stub server: the events tab lists the
 * seeded event, the event opens with its comment, and a new comment with a camera shot and a
 * gallery pick is saved. Robolectric's shadow of the activity stands in for the other apps: it
 * returns each intent the app started and delivers each result. The test checks the server's
 * records for the comment and the stored file bytes. It then checks that tapping a thumbnail sends
 * the intent that opens the image viewer.
 */
package kz.mirevel.bureau.screens.argus_events

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.core.content.FileProvider
import kz.mirevel.bureau.MainActivity
import kz.mirevel.bureau.core.network.BaseUrlProvider
import kz.mirevel.bureau.screens.image.ImageViewerActivity
import kz.mirevel.bureau.support.RunningApp
import kz.mirevel.bureau.support.waitForText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.io.File

/** Access-device events, the first tab: the list, one event, a comment with two photos. */
@RunWith(RobolectricTestRunner::class)
class ArgusEventsJobsTest {
    /**
     * Logs in as the stub server's seeded user; the rule chain below runs it around the activity.
     */
    private val app = RunningApp(StubServer.USER_PHONE, StubServer.USER_PASSWORD)
    // The v2 rule: the screens' coroutines resume on the main thread, as on a device.
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * outerRule(app).around(compose) starts the app rule before the compose rule launches
     * MainActivity and ends it after the activity is gone.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test
    fun anEventOpensAndACommentWithTwoPhotosShowsOnItAndAPhotoOpensFullScreen() {
        // The seeded event's plate appears once the first tab's list has loaded.
        compose.waitForText(StubServer.VEHICLE_PLATE)
        // Opens the seeded event; its existing comment then shows on the event screen.
        compose.onNodeWithText("Main gate").performClick()
        compose.waitForText("Let in by the guard")
        compose.onNodeWithText("Add").performClick()
        // Waiting for the comment screen's label makes sure the screen is open before text goes
        // into its only editable field.
        compose.waitForText("Комментарий")
        compose.onNode(hasSetTextAction()).performTextInput("Scratched the barrier")
        val activity = compose.activity

        // The camera app writes its shot where it was asked to.
        compose.onNodeWithText("Add").performClick()
        compose.onNodeWithText("Photo").performClick()
        // nextStartedActivityForResult takes the camera intent off the shadow's queue, so the
        // gallery intent is the next one taken below.
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // The shot goes through the content Uri in EXTRA_OUTPUT, where the app reads it back after
        // the result.
        @Suppress("DEPRECATION")
        activity.contentResolver.openOutputStream(camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!)!!.use { it.write(SHOT.toByteArray()) }
        // RESULT_OK with an empty intent is what a camera app returns after it writes to
        // EXTRA_OUTPUT.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, Intent())

        // The gallery hands back a picture of another app.
        compose.onNodeWithText("Add").performClick()
        compose.onNodeWithText("Gallery").performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        val picked = File(activity.cacheDir, "barrier.jpg").apply { writeText(PICKED) }
        // The app's own FileProvider authority serves the pick, so it arrives as a content Uri,
        // the way another app's file would.
        val pickedUri = FileProvider.getUriForFile(activity, "kz.mirevel.bureau.provider", picked)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(pickedUri))

        compose.onNodeWithText("SAVE").performClick()
        // Back on the event, the comment shows with a thumbnail of each photo.
        val thumbnails = hasClickAction() and hasAnySibling(hasText("Scratched the barrier") and !hasSetTextAction())
        // The matcher picks clickable nodes beside the shown comment text, and the sibling must
        // not be the input field; the wait ends when exactly two such thumbnails show.
        compose.waitUntil(10_000) { compose.onAllNodes(thumbnails).fetchSemanticsNodes().size == 2 }
        // The new comment is the last entry of the server's additionalData, and its photos are
        // names of files the server holds.
        val comment = app.server.events.getValue(StubServer.EVENT_ID)["additionalData"].last()
        val photos = comment["photos"].map { it.asText() }
        // The stored bytes show that the camera shot was uploaded first and the gallery pick
        // second.
        assertEquals(listOf(SHOT, PICKED), photos.map { String(app.server.files.getValue(it).bytes()) })

        // The second opens in the full-screen viewer.
        compose.onAllNodes(thumbnails)[1].performClick()
        val viewer = shadowOf(activity).nextStartedActivity
        assertEquals(ImageViewerActivity::class.java.name, viewer.component!!.className)
        // The viewer gets every photo of the comment as an image URL, in order, and starts at
        // index 1, the thumbnail that was tapped.
        assertEquals(photos.map(BaseUrlProvider::getImageUrl), viewer.getStringArrayListExtra(ImageViewerActivity.KEY_URLS))
        assertEquals(1, viewer.getIntExtra(ImageViewerActivity.KEY_INITIAL_POSITION, -1))
    }

    /**
     * The two contents differ, so the two uploads can be told apart by their bytes.
     */
    private companion object {
        const val SHOT = "camera shot"
        const val PICKED = "gallery picture"
    }
}
