/*
 * Starts the app's Koin graph against the stub server through StubBackend as each test instance is
 * created, and stops it after each test. Between those steps, each test calls UserService directly
 * inside coroutines. The tests cover login and the server's error text, serializing the profile,
 * and reading unread counts that carry an extra field. They also cover a token refresh after a 401
 * and logout when the refresh is refused.
 */
package kz.mirevel.bureau.core

import android.app.Application
import com.fasterxml.jackson.databind.ObjectMapper
import java.io.ByteArrayOutputStream
import java.io.ObjectOutputStream
import kotlinx.coroutines.runBlocking
import kz.mirevel.bureau.core.interactor.SettingsInteractor
import kz.mirevel.bureau.core.interactor.Unauthorizer
import kz.mirevel.bureau.core.network.model.ApiException
import kz.mirevel.bureau.core.network.model.UnreadRequestMessagesCount
import kz.mirevel.bureau.core.network.service.UserService
import kz.mirevel.bureau.core.settings.Settings
import kz.mirevel.bureau.support.StubBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer

/** The app's own HttpClient (di/ApiModule.kt) and UserService against the stub server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ApiClientTest {

    /**
     * These fields are set for each new test instance, so every test starts its own backend, which
     * tearDown stops.
     */
    private val koin = StubBackend.start()
    private val userService = koin.get<UserService>()
    private val settings = koin.get<SettingsInteractor>()

    @After
    fun tearDown() = StubBackend.stop()

    private fun logIn() = StubBackend.logIn(StubServer.USER_PHONE, StubServer.USER_PASSWORD)

    @Test
    fun authGivesTokensAndAWrongPasswordShowsTheServersMessage() = runBlocking {
        val auth = logIn()
        assertEquals(StubServer.USER_ID, auth.userId)
        assertEquals(StubServer.USER_PHONE, userService.getProfile().phone)
        try {
            userService.auth(StubServer.USER_PHONE, "wrong")
            fail("a wrong password must be refused")
        } catch (e: ApiException) {
            assertEquals(StubServer.MSG_WRONG_PASSWORD, e.message)
        }
    }

    @Test
    fun theProfileSerializesAndItsUnreadCountsTakeAFieldTheAppDoesNotKnow() = runBlocking {
        logIn()
        // writeObject throws if the profile or anything it holds is not Serializable, so getting
        // past this line is the check.
        ObjectOutputStream(ByteArrayOutputStream()).writeObject(userService.getProfile())
        // The JSON has three fields for a class built from two values. Reading must not fail, and
        // the object must hold the first two values, 1 and 2.
        val counts = koin.get<ObjectMapper>().readValue("""{"onObject":1,"personalRequests":2,"system":3}""", UnreadRequestMessagesCount::class.java)
        assertEquals(UnreadRequestMessagesCount(1, 2), counts)
    }

    @Test
    fun anExpiredTokenIsRefreshedAndTheCallRetried() = runBlocking {
        val auth = logIn()
        userService.emulate401()
        assertEquals(StubServer.USER_ID, userService.getProfile().id)
        // Both stored tokens differing from the login's tokens shows that the client refreshed
        // them before retrying.
        assertNotEquals(auth.token, settings.getSetting(Settings.TOKEN))
        assertNotEquals(auth.refreshToken, settings.getSetting(Settings.REFRESH_TOKEN))
    }

    @Test
    fun aRefusedRefreshLogsOut() {
        logIn()
        settings.setSettings(Settings.REFRESH_TOKEN, "unknown")
        runBlocking { userService.emulate401() }
        var loggedOut = false
        // Registered after emulate401 and before the call whose refresh is refused.
        koin.get<Unauthorizer>().logoutEvent.observeForever { loggedOut = true }
        // The refusal also fails the caller's coroutine scope, so it runs in a scope of its own.
        runCatching { runBlocking { userService.getProfile() } }
        // Runs what is queued on the main looper, so the observer has run before the assert.
        ShadowLooper.idleMainLooper()
        assertTrue(loggedOut)
        assertEquals("", settings.getSetting(Settings.TOKEN))
        assertEquals(StubBackend.server.url(), settings.getSetting(Settings.SERVER))
    }
}
