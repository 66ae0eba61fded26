package kz.mirevel.bureau.support

import android.Manifest
import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDisplayed
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.firebase.FirebaseApp
import kotlinx.coroutines.runBlocking
import kz.mirevel.bureau.core.interactor.SettingsInteractor
import kz.mirevel.bureau.core.interactor.UserInteractor
import kz.mirevel.bureau.core.network.BaseUrlProvider
import kz.mirevel.bureau.core.network.service.UserService
import kz.mirevel.bureau.core.settings.Settings
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/**
 * For a test of the running app (SApplication with its real Koin modules): a fresh stub server,
 * and Firebase started as its init provider would on a device, which Robolectric does not run.
 * With a phone and password, the app starts logged in, its token stored as a login leaves it.
 * Put it before the compose rule, so that it runs before the activity starts.
 */
class RunningApp(
    private val phone: String? = null,
    private val password: String? = null,
    private val notificationsAllowed: Boolean = true,
) : ExternalResource() {
    lateinit var server: StubServer

    override fun before() {
        forgetFileProviderRoots()
        followTheCurrentKoinInCompose()
        wakeTheUiDispatcher()
        server = StubServer.start(0, StubServer.DEFAULT_SMS_CODE)
        val context = ApplicationProvider.getApplicationContext<Context>()
        if (FirebaseApp.getApps(context).isEmpty()) FirebaseApp.initializeApp(context)
        // The user has allowed notifications, which Splash asks for, unless the test has him answer.
        if (notificationsAllowed) shadowOf(context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        if (phone != null && password != null) {
            val koin = GlobalContext.get()
            koin.get<SettingsInteractor>().setSettings(Settings.SERVER, server.url())
            BaseUrlProvider.initUrl(koin.get())
            val userInteractor = koin.get<UserInteractor>()
            userInteractor.onAuthDataReceived(runBlocking { koin.get<UserService>().auth(phone, password) })
            StubBackend.waitFor {
                koin.get<SettingsInteractor>().getSetting(Settings.USER_PROFILE).phone == phone
            }
        }
    }

    override fun after() {
        // Compose's main dispatcher is one for the process: a dispatch of it still queued when the
        // test ends would be dropped with the looper's queue, and leave it waiting for good.
        shadowOf(Looper.getMainLooper()).idle()
        server.stop()
        // SApplication starts Koin for each test's application.
        stopKoin()
    }
}

/** Waits up to ten seconds for a node with this text. */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

/** Logs in on the login screen as a user does: server, phone, password, then Sign in (tap). */
fun ComposeTestRule.logIn(
    server: StubServer,
    phone: String,
    password: String,
    tap: SemanticsNodeInteraction.() -> Unit = { performClick() },
) {
    waitForText("SIGN IN")
    onNode(hasSetTextAction() and hasText(Settings.SERVER.value)).performTextReplacement(server.url())
    onNode(hasSetTextAction() and hasText("Phone number")).performTextReplacement(phone)
    onNode(hasSetTextAction() and hasText("Password")).performTextReplacement(password)
    onNodeWithText("SIGN IN").tap()
}

/**
 * Picks item in the sheet that a tap on card opens, as a user does: waits until the item shows on
 * screen, taps it, and waits until the sheet has closed. When the card then does not show the item,
 * it opens the sheet and picks again: the list may not have loaded yet, or the sheet stopped short,
 * as it does when its list grows in the frame its opening ends, with the item below the screen.
 */
fun ComposeTestRule.pickInSheet(card: String, item: String) {
    // The card itself shows the item once picked; the sheet's row does not carry the card's label.
    val row = hasText(item) and !hasText(card)
    repeat(5) {
        onNode(hasText(card) and hasClickAction()).performScrollTo().performClick()
        if (runCatching { waitUntil(2_000) { onAllNodes(row).fetchSemanticsNodes().isNotEmpty() && onNode(row).isDisplayed() } }.isSuccess) {
            onNode(row).performClick()
        }
        closeSheet()
        if (onAllNodes(hasText(card) and hasText(item)).fetchSemanticsNodes().isNotEmpty()) return
    }
    throw AssertionError("$item was not picked in the $card sheet")
}

/** Waits until no sheet is open; one that stays open is closed by a tap beside it, as a user would. */
private fun ComposeTestRule.closeSheet() {
    val scrim = hasContentDescription("Close sheet")
    fun closed() = onAllNodes(scrim).fetchSemanticsNodes().isEmpty()
    if (runCatching { waitUntil(2_000) { closed() } }.isFailure) {
        onNode(scrim).performClick()
        waitUntil(2_000) { closed() }
    }
}

/** A second site, with no office, for a pass form's user to switch to. Add it before the form opens. */
fun StubServer.addAnotherSite() {
    objects["obj-2"] = ObjectMapper().createObjectNode().put("id", "obj-2").put("name", "South gate")
}

/** Picks the seeded site and office; a switch to the other site (addAnotherSite) between them drops the office. */
fun ComposeTestRule.pickTheSeededOffice() {
    pickInSheet("Site", StubServer.OBJECT_NAME)
    pickInSheet("Office", StubServer.CABINET_NAME)
    pickInSheet("Site", "South gate")
    assertTrue(onAllNodes(hasText("Office") and hasText(StubServer.CABINET_NAME)).fetchSemanticsNodes().isEmpty())
    pickInSheet("Site", StubServer.OBJECT_NAME)
    pickInSheet("Office", StubServer.CABINET_NAME)
}
