/*
 * Tests the access-device event view models and the add-comment screen directly against the stub
 * backend, which is started through Koin, without MainActivity. The list view model's first page
 * and the event view model's loaded state are compared with the records the stub server seeded. An
 * unknown id gives the Error state with the server's message. The comment test hosts
 * EventAddCommentScreen in a plain ComponentActivity with a recording ResultBackNavigator and
 * answers the camera and gallery intents through Robolectric's shadow. It then reloads an event
 * view model and downloads each photo over HTTP to compare the bytes.
 */
package kz.mirevel.bureau.screens.argus_events

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.core.content.FileProvider
import androidx.navigation.compose.rememberNavController
import com.ramcosta.composedestinations.result.ResultBackNavigator
import kz.mirevel.bureau.core.network.BaseUrlProvider
import kz.mirevel.bureau.screens.argus_events.comment.EventAddCommentScreen
import kz.mirevel.bureau.screens.argus_events.comment.EventAddCommentViewModel
import kz.mirevel.bureau.screens.argus_events.view.ArgusEventViewModel
import kz.mirevel.bureau.screens.argus_events.view.ArgusEventViewState
import kz.mirevel.bureau.support.StubBackend
import kz.mirevel.bureau.support.firstPage
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer
import java.io.File
import java.time.Instant

/** Access-device events against the stub server: the list, one event, and a comment with photos. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ArgusEventsTest {

    /**
     * Started for each test instance and stopped in tearDown; the extra module gives Koin a
     * factory for the comment screen's view model.
     */
    private val koin = StubBackend.start(module { factory { EventAddCommentViewModel(get()) } })

    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    @After
    fun tearDown() = StubBackend.stop()

    private fun logIn() = StubBackend.logIn(StubServer.USER_PHONE, StubServer.USER_PASSWORD)

    /** What the event screen shows once its view model has loaded, or the error it shows. */
    private fun open(eventId: String): ArgusEventViewState {
        // Each call creates a new view model, so each open starts a fresh load.
        val viewModel = ArgusEventViewModel(eventId, koin.get())
        // Polls until the state leaves Loading, whether it ends in a loaded event or an error.
        StubBackend.waitFor { viewModel.viewState.value !is ArgusEventViewState.Loading }
        return viewModel.viewState.value!!
    }

    /**
     * Use this only where a loaded state is expected: any other state fails the test here with a
     * ClassCastException.
     */
    private val ArgusEventViewState.event get() = (this as ArgusEventViewState.PassLoaded).event

    @Test
    fun theEventsListShowsPlateCheckpointAndDate() {
        logIn()
        // The list comes from paging, and firstPage reads its first page.
        val events = ArgusEventsViewModel(koin.get()).events.firstPage()
        val seeded = StubBackend.server.events.getValue(StubServer.EVENT_ID)
        assertEquals(listOf(StubServer.EVENT_ID), events.map { it.id })
        assertEquals(StubServer.VEHICLE_PLATE, events[0].extra.plateNumber)
        assertEquals(seeded.get("checkpoint").asText(), events[0].checkpoint)
        // The seeded createdAt is ISO text; the view model's date must be the same instant,
        // whatever the time zone.
        assertEquals(Instant.parse(seeded.get("createdAt").asText()), events[0].createdAt.toInstant())
    }

    @Test
    fun anEventShowsItsCommentsAndAnUnknownOneShowsTheServersError() {
        logIn()
        val event = open(StubServer.EVENT_ID).event
        assertEquals(StubServer.VEHICLE_PLATE, event.extra.plateNumber)
        // The seeded event carries exactly one comment.
        assertEquals(listOf("Let in by the guard"), event.additionalData.map { it.description })

        val error = open("event-404") as ArgusEventViewState.Error
        // The stub server's own message reaches the Error state unchanged.
        assertEquals("Access-device event not found: event-404", error.throwable.message)
    }

    @Test
    fun aCommentWithACameraShotAndAGalleryPickIsSavedAndShowsOnTheEventWithItsLocalFilesGone() {
        logIn()
        // Created before the comment is saved, so the later reloadEvent stands for the event
        // screen returning from the comment screen.
        val eventScreen = ArgusEventViewModel(StubServer.EVENT_ID, koin.get())
        val results = mutableListOf<Boolean>()
        // Records every result the screen sends back, through either navigateBack or setResult; a
        // plain back without a result records nothing.
        val navigator = object : ResultBackNavigator<Boolean> {
            override fun navigateBack(result: Boolean, onlyIfResumed: Boolean) { results += result }
            override fun setResult(result: Boolean) { results += result }
            override fun navigateBack(onlyIfResumed: Boolean) {}
        }
        compose.setContent { EventAddCommentScreen(rememberNavController(), StubServer.EVENT_ID, navigator) }
        val activity = compose.activity
        // The node is looked up again at each assertion, so it can be held before it becomes
        // enabled.
        val save = compose.onNodeWithText("SAVE")

        compose.onNode(hasSetTextAction()).performTextInput("Scratched the barrier")
        // Text alone does not enable SAVE; it becomes enabled only after the photos arrive.
        save.assertIsNotEnabled()

        // The camera app answers: it writes the shot where it was asked to.
        compose.onNodeWithText("Add").performClick()
        compose.onNodeWithText("Photo").performClick()
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        @Suppress("DEPRECATION")
        val output = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        activity.contentResolver.openOutputStream(output)!!.use { it.write(SHOT) }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, Intent())

        // The gallery hands back a picture of another app.
        compose.onNodeWithText("Add").performClick()
        compose.onNodeWithText("Gallery").performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        // The gallery intent asks for any image type.
        assertEquals("image/*", picker.intent.type)
        val picked = File(activity.cacheDir, "barrier.jpg").apply { writeBytes(PICKED) }
        val pickedUri = FileProvider.getUriForFile(activity, "kz.mirevel.bureau.provider", picked)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(pickedUri))

        // Lets the screen finish handling both results before the cache files are counted.
        compose.waitForIdle()
        // Cache files other than the other app's picture are the camera output and a local copy of
        // the pick, two in all.
        val local = activity.cacheDir.listFiles()!!.filter { it.isFile && it != picked }
        assertEquals(2, local.size)
        save.assertIsEnabled().performClick()
        // Saving runs asynchronously, and the result reaches the navigator when it ends.
        compose.waitUntil(10_000) { results.isNotEmpty() }
        assertEquals(listOf(true), results)
        // A successful save deletes both local files.
        assertTrue(local.none(File::exists))

        // The event screen reloads on the true result, as its result recipient does.
        eventScreen.reloadEvent()
        // The event then has two comments: the seeded one and the new one.
        StubBackend.waitFor { (eventScreen.viewState.value as? ArgusEventViewState.PassLoaded)?.event?.additionalData?.size == 2 }
        val comment = eventScreen.viewState.value!!.event.additionalData.last()
        assertEquals("Scratched the barrier", comment.description)
        // Each photo is fetched by its image URL from the running stub server, not read from its
        // store.
        val http = OkHttpClient()
        val served = comment.photos.map { name ->
            http.newCall(Request.Builder().url(BaseUrlProvider.getImageUrl(name)).build()).execute().use { it.body!!.bytes() }
        }
        assertArrayEquals(SHOT, served[0])
        assertArrayEquals(PICKED, served[1])
        // Only the screen's own copies are deleted; the picked file in the cache stays.
        assertTrue("the other app's picture stays", picked.exists())
    }

    private companion object {
        val SHOT = "camera shot".toByteArray()
        val PICKED = "gallery picture".toByteArray()
    }
}
