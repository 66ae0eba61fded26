/*
 * Runs the app under Robolectric against the stub server, from a logged-out start. One test logs
 * in with a double tap and expects the tabs and a single server session. The other answers the
 * notification permission request with a denial and expects a toast and the login screen. In both,
 * the RunningApp rule wraps the compose rule, so it is set up before MainActivity launches and
 * torn down after it closes.
 */
package kz.mirevel.bureau

import android.Manifest
import android.content.pm.PackageManager
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTouchInput
import kotlinx.coroutines.test.StandardTestDispatcher
import kz.mirevel.bureau.support.RunningApp
import kz.mirevel.bureau.support.logIn
import kz.mirevel.bureau.support.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val app = RunningApp()
    // Its effects run on the main thread, as on a device, also after a network call.
    private val compose = createAndroidComposeRule<MainActivity>(StandardTestDispatcher())

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test
    fun startsAtLoginAndLogsInToTheTabs() {
        // A second tap while the first login runs starts no second one.
        compose.logIn(app.server, StubServer.USER_PHONE, StubServer.USER_PASSWORD) {
            // The second click comes 300 ms of event time after the first. The single session
            // asserted below shows that only one login reached the server.
            performTouchInput { click(); advanceEventTime(300); click() }
        }
        compose.waitForText("Passes")
        compose.onNodeWithText("More").assertExists()
        assertEquals(1, app.server.sessions.size)
    }
}

/** A user who does not allow notifications still gets into the app. */
@RunWith(RobolectricTestRunner::class)
class AppStartWithoutNotificationsTest {
    private val app = RunningApp(notificationsAllowed = false)
    private val compose = createAndroidComposeRule<MainActivity>(StandardTestDispatcher())

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test
    fun aDeniedNotificationPermissionShowsAnErrorAndGoesOnToLogin() {
        val activity = shadowOf(compose.activity)
        // Waits up to 10 s for the activity to ask for a permission. No toast may appear before
        // the request is answered.
        compose.waitUntil(10_000) { activity.lastRequestedPermission != null }
        val request = activity.lastRequestedPermission
        assertNull(ShadowToast.getLatestToast())
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        compose.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        compose.waitForText("SIGN IN")
        assertEquals("Need permission", ShadowToast.getTextOfLatestToast())
    }
}
