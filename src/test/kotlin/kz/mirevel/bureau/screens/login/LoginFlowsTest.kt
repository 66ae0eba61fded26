/*
 * Drives the login, registration and recovery view models one by one against the stub server,
 * standing in for the screens between them. Tokens from a login or registration go to the user
 * interactor, which loads the profile into settings, and the tests wait for that profile before
 * checking it. Navigation is observed by collecting each view model's navigationFlow on an
 * unconfined scope. Refusals come back either as exceptions from suspend calls or as snackbar
 * messages. The camera step runs LivePreviewActivity under Robolectric and answers its capture
 * intent by writing the shared file.
 */
package kz.mirevel.bureau.screens.login

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.runtime.mutableStateOf
import androidx.core.net.toFile
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kz.mirevel.bureau.base.BaseViewModel
import kz.mirevel.bureau.core.SnackbarMessenger
import kz.mirevel.bureau.core.interactor.SettingsInteractor
import kz.mirevel.bureau.core.interactor.UserInteractor
import kz.mirevel.bureau.core.network.model.AuthModelApi
import kz.mirevel.bureau.core.network.model.RegistrationStateEnum
import kz.mirevel.bureau.core.network.service.UserService
import kz.mirevel.bureau.core.settings.Settings
import kz.mirevel.bureau.destinations.MainScreenDestination
import kz.mirevel.bureau.destinations.RecoverPasswordConfirmSmsScreenDestination
import kz.mirevel.bureau.destinations.RegistrationFinishScreenDestination
import kz.mirevel.bureau.screens.face.LivePreviewActivity
import kz.mirevel.bureau.screens.login.onetimecode.EnterOneTimeCodeViewModel
import kz.mirevel.bureau.screens.login.recover.RecoverPasswordViewModel
import kz.mirevel.bureau.screens.login.recover.confirmsms.RecoverPasswordConfirmSmsViewModel
import kz.mirevel.bureau.screens.login.register.RegistrationFinishViewModel
import kz.mirevel.bureau.screens.login.register.RegistrationViewModel
import kz.mirevel.bureau.screens.login.register.confirmsms.RegistrationConfirmSmsViewModel
import kz.mirevel.bureau.screens.login.register.submitRegistration
import kz.mirevel.bureau.support.StubBackend
import kz.mirevel.bureau.ui.components.TextFieldState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer
import java.io.File

/** The view models of the login, registration and recovery screens against the stub server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoginFlowsTest {

    /**
     * The stub backend is started for each test instance and stopped in tearDown; the settings and
     * user interactors below come from its Koin graph.
     */
    private val koin = StubBackend.start()
    private val settings = koin.get<SettingsInteractor>()
    private val userInteractor = koin.get<UserInteractor>()
    /**
     * The server URL passed to the login and registration checks.
     */
    private val url = StubBackend.server.url()
    /**
     * Unconfined runs each launched collector at once on the calling thread, so it is subscribed
     * before the view model is asked to navigate.
     */
    private val scope = CoroutineScope(Dispatchers.Unconfined)

    @After
    fun tearDown() {
        // Cancelling first stops the collectors before the backend they observe goes away.
        scope.cancel()
        // The messenger's list is shared across tests; clearing it keeps the single() check in one
        // test from seeing another test's message.
        SnackbarMessenger.messages.clear()
        StubBackend.stop()
    }

    /** The routes that vm asks the screen to open, from now on. */
    private fun routes(vm: BaseViewModel): List<String> {
        val routes = mutableListOf<String>()
        // The list fills as routes are emitted; callers read it after waiting for it to become
        // non-empty.
        scope.launch { vm.navigationFlow.collect { routes += it.route } }
        return routes
    }

    /** Hands the tokens on as the screens do, and waits for the profile that this loads. */
    private fun authorize(auth: AuthModelApi) {
        // The profile loads asynchronously after the tokens arrive, so the next line polls for it.
        userInteractor.onAuthDataReceived(auth)
        awaitProfile(auth.userId)
    }

    private fun awaitProfile(userId: String) =
        StubBackend.waitFor { settings.getSetting(Settings.USER_PROFILE).id == userId }

    /**
     * Returns the message of whatever the block throws, or null when the block completes.
     */
    private fun refusal(block: suspend () -> Any?): String? =
        runCatching { runBlocking { block() } }.exceptionOrNull()?.message

    /** What the finish screen submits, with its fields filled in. */
    private fun finish(id: String, phone: String, useFace: Boolean, file: File, first: String, last: String) =
        runBlocking {
            // Each field counts as valid when it is non-empty.
            fun field(text: String) = TextFieldState(text) { it.isNotEmpty() }
            // With useFace the file is passed as the face photo and the path is null; otherwise
            // the file's path is passed as the document and the photo is null. A fixed password
            // and email fill the remaining fields.
            submitRegistration(
                RegistrationFinishViewModel(koin.get(), koin.get()), mutableStateOf(useFace), id, phone,
                field("secret1"), field("new@example.com"),
                mutableStateOf(if (useFace) null else file.absolutePath), mutableStateOf(if (useFace) file else null),
                field(first), field(last)
            )
        }

    @Test
    fun aGoodLoginAuthorizesAndAWrongPasswordGetsTheServersMessage() {
        val vm = LoginViewModel(koin.get(), koin.get(), koin.get())
        // Clearing SERVER first lets the next checks show that checkState stored the URL.
        settings.setSettings(Settings.SERVER, "")

        assertEquals(RegistrationStateEnum.is_registered, runBlocking { vm.checkState(StubServer.USER_PHONE, url) })
        assertEquals(url, settings.getSetting(Settings.SERVER))
        // The checked URL is also recorded as the only recent server.
        assertEquals(listOf(url), settings.getSetting(Settings.LAST_SERVERS))

        // A wrong password throws with the stub server's text and leaves the user unauthorized.
        assertEquals(StubServer.MSG_WRONG_PASSWORD, refusal { vm.login(StubServer.USER_PHONE, "wrong") })
        assertFalse(userInteractor.isAuthorized())
        authorize(runBlocking { vm.login(StubServer.USER_PHONE, StubServer.USER_PASSWORD) })
        assertTrue(userInteractor.isAuthorized())
    }

    @Test
    fun eachCheckLoginStateAndARegisteredPhoneLogsInWithItsPassword() {
        val vm = RegistrationViewModel(koin.get(), koin.get(), koin.get())
        // The three phones below get different answers from the stub server: unknown, pending with
        // a one-time password, or registered.
        fun state(phone: String) = runBlocking { vm.checkState(phone, url) }

        assertEquals(RegistrationStateEnum.register_with_sms, state(NEW_PHONE))
        assertEquals(RegistrationStateEnum.register_with_password, state(StubServer.ONE_TIME_PHONE))
        assertEquals(RegistrationStateEnum.is_registered, state(StubServer.USER_PHONE))

        // The password screen's view model logs the registered user in.
        authorize(runBlocking { EnterPasswordViewModel(koin.get(), koin.get()).login(StubServer.USER_PHONE, StubServer.USER_PASSWORD) })
        assertEquals(StubServer.USER_PHONE, settings.getSetting(Settings.USER_PROFILE).phone)
    }

    @Test
    fun registrationBySmsWithAnIdCardEndsInAToken() {
        val vm = RegistrationViewModel(koin.get(), koin.get(), koin.get())
        // The stub server keeps the sent code in smsCodes, and the next line reads it from there
        // instead of from an SMS.
        runBlocking { vm.requestRegisterSmsCode(NEW_PHONE) }
        // The code that the SMS brought, as the confirm screen submits it.
        val id = runBlocking { koin.get<UserService>().submitRegisterSmsCode(NEW_PHONE, StubBackend.server.smsCodes[NEW_PHONE]!!) }.id
        // The ID card is a small file in the app's cache, passed by path as the document.
        val idCard = File(ApplicationProvider.getApplicationContext<Context>().cacheDir, "id.pdf")
        idCard.writeText("%PDF-1.4 id card")

        // Names are left empty in this path, and the ID card is the document.
        authorize(finish(id, NEW_PHONE, useFace = false, idCard, "", ""))
        assertEquals(NEW_PHONE, settings.getSetting(Settings.USER_PROFILE).phone)
        // After registration, the server reports the new phone as registered.
        assertEquals(RegistrationStateEnum.is_registered, runBlocking { vm.checkState(NEW_PHONE, url) })
    }

    @Test
    fun registrationByOneTimePasswordWithAPhotoFromTheCameraEndsInAToken() {
        val id = runBlocking {
            // The one-time login returns the registration's id, which the finish step below uses.
            EnterOneTimeCodeViewModel(koin.get(), koin.get()).login(StubServer.ONE_TIME_PHONE, StubServer.ONE_TIME_PASSWORD)
        }.id

        // The photo screen asks the system camera for a JPEG, and the camera app answers.
        val activity = Robolectric.buildActivity(LivePreviewActivity::class.java).setup().get()
        // LivePreviewActivity starts the camera during setup, so the capture intent is already
        // queued.
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val output = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // It writes the JPEG where the shared Uri points, the cache root of the FileProvider.
        assertEquals("content", output.scheme)
        // The bytes are written at the Uri's last path segment in the cache directory, where the
        // shared Uri resolves.
        File(activity.cacheDir, output.lastPathSegment!!).writeBytes(byteArrayOf(-1, -40, -1, -39))
        // The camera answers with a null intent; the activity already knows which file it asked
        // for.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The activity's result carries the photo as a file Uri; toFile throws for any other
        // scheme.
        val photo = shadowOf(activity).resultIntent.data!!.toFile()

        // With useFace the names are sent as well, and the first name then shows in the profile.
        authorize(finish(id, StubServer.ONE_TIME_PHONE, useFace = true, photo, "Ivan", "Sidorov"))
        assertEquals("Ivan", settings.getSetting(Settings.USER_PROFILE).firstName)
    }

    @Test
    fun aWrongRegistrationSmsCodeIsRefusedAndTheRightOneOpensTheFinishScreen() {
        // The code is requested through the service directly, because only the confirmation is
        // under test.
        runBlocking { koin.get<UserService>().requestRegisterSmsCode(NEW_PHONE) }
        val vm = RegistrationConfirmSmsViewModel(koin.get(), koin.get())
        // Subscribed before confirmSms, so no route is missed.
        val routes = routes(vm)

        // 0000 is not the code the server sent, so the server answers with an error.
        vm.confirmSms(NEW_PHONE, "0000")
        StubBackend.waitFor { SnackbarMessenger.messages.isNotEmpty() }
        // The refusal shows as a single error snackbar carrying the server's message, and no
        // navigation happens.
        assertEquals(SnackbarMessenger.SnackbarMessage.Error(StubServer.MSG_WRONG_CODE), SnackbarMessenger.messages.single())
        assertTrue(routes.isEmpty())

        vm.confirmSms(NEW_PHONE, StubServer.DEFAULT_SMS_CODE)
        StubBackend.waitFor { routes.isNotEmpty() }
        // The right code creates the only registration record on the server, and its id is part of
        // the route.
        val id = StubBackend.server.registrations.values.single().get("id").asText()
        assertEquals(RegistrationFinishScreenDestination(NEW_PHONE, id).route, routes.single())
    }

    @Test
    fun recoveryEndsInALoginWithTheNewPassword() {
        val recover = RecoverPasswordViewModel(koin.get())
        val toConfirm = routes(recover)
        // The new password travels in the route to the confirm screen, as the check below shows.
        recover.requestSms(StubServer.USER_PHONE, "newpass1")
        StubBackend.waitFor { toConfirm.isNotEmpty() }
        assertEquals(RecoverPasswordConfirmSmsScreenDestination(StubServer.USER_PHONE, "newpass1").route, toConfirm.single())

        val confirm = RecoverPasswordConfirmSmsViewModel(koin.get(), koin.get())
        val toMain = routes(confirm)
        // Confirming with the server's default code sets the new password and logs in, which opens
        // the main screen.
        confirm.confirmSms(StubServer.USER_PHONE, StubServer.DEFAULT_SMS_CODE, "newpass1")
        StubBackend.waitFor { toMain.isNotEmpty() }
        assertEquals(MainScreenDestination.route, toMain.single())
        // Logging in loads the user's profile; the test waits for it.
        awaitProfile(StubServer.USER_ID)

        // After recovery the old password is refused with the server's wrong-password message.
        assertEquals(StubServer.MSG_WRONG_PASSWORD, refusal { koin.get<UserService>().auth(StubServer.USER_PHONE, StubServer.USER_PASSWORD) })
    }

    private companion object {
        /**
         * A phone the stub server does not know; the registration check answers it with
         * register_with_sms.
         */
        const val NEW_PHONE = "77009998877"
    }
}
