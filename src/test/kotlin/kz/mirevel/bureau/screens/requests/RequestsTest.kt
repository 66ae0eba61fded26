/*
 * Exercises the request screens' view models (list, view, chat and the two create forms) against a
 * stub backend, without any UI. The view models are built directly with dependencies from the Koin
 * that StubBackend.start returns. Each test logs in first, then drives a view model and checks
 * both what it exposes and what the stub server stored in its requests and requestMessages maps.
 * Paged lists are read by loading one refresh page straight from a PagingSource, and flows are
 * collected in a main-thread scope that tearDown cancels before the backend stops.
 */
package kz.mirevel.bureau.screens.requests

import android.app.Application
import androidx.paging.PagingSource
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kz.mirevel.bureau.base.AppToast
import kz.mirevel.bureau.base.BaseViewModel
import kz.mirevel.bureau.core.AppState
import kz.mirevel.bureau.core.interactor.NotificationInteractor
import kz.mirevel.bureau.core.network.model.ApiRequest
import kz.mirevel.bureau.core.network.model.PassLifeType
import kz.mirevel.bureau.core.network.model.RequestData
import kz.mirevel.bureau.core.network.model.RequestType
import kz.mirevel.bureau.screens.requests.chat.RequestChatViewModel
import kz.mirevel.bureau.screens.requests.create.freeform.CreateFreeFormRequestViewModel
import kz.mirevel.bureau.screens.requests.create.pass.CreatePassRequestViewModel
import kz.mirevel.bureau.screens.requests.view.RequestViewViewModel
import kz.mirevel.bureau.screens.requests.view.RequestViewViewState
import kz.mirevel.bureau.support.StubBackend
import kz.mirevel.bureau.support.StubBackend.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.Koin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer

/** The request view models against the stub server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RequestsTest {

    /**
     * Started per test instance, so each test gets its own Koin and stub server, which tearDown
     * stops.
     */
    private val koin: Koin = StubBackend.start()
    private val server get() = StubBackend.server
    /** Where the tests collect flows, on the main thread as the screens do. */
    private val mainScope = CoroutineScope(Dispatchers.Main.immediate)

    @After
    fun tearDown() {
        // Collectors are cancelled before StubBackend.stop, so none outlives the backend it reads
        // from.
        mainScope.cancel()
        StubBackend.stop()
    }

    private fun logInAsUser() = StubBackend.logIn(StubServer.USER_PHONE, StubServer.USER_PASSWORD)

    /**
     * Loads one refresh page with no key (the first page), load size 20 and no placeholders; a
     * LoadResult.Error fails the cast, so a load error surfaces here as an exception.
     */
    private fun <T : Any> PagingSource<Int, T>.firstPage(): List<T> =
        (runBlocking { load(PagingSource.LoadParams.Refresh(null, 20, false)) } as PagingSource.LoadResult.Page).data

    /**
     * RequestsSource is created in the scope of a fresh RequestsViewModel, so the list is read as
     * whoever is logged in when this is called.
     */
    private fun requestsList(): List<ApiRequest> =
        RequestsViewModel(koin.get(), koin.get()).run { RequestsSource(koin.get()).firstPage() }

    /**
     * The collector is launched before the caller submits a form, and toasts are added to the
     * returned list as they arrive; the caller reads it only after waitFor has let the main thread
     * run.
     */
    private fun toastsOf(model: BaseViewModel): List<AppToast> {
        val toasts = mutableListOf<AppToast>()
        mainScope.launch { model.toastMessage.collect { toasts += it } }
        return toasts
    }

    @Test
    fun aUserSeesOwnRequestsAndAnAdministratorThoseOfTheObject() {
        logInAsUser()
        // single() also asserts that the user has exactly one request, the seeded one.
        val mine = requestsList().single()
        assertEquals(StubServer.REQUEST_ID, mine.id)
        assertEquals("Parking", mine.title)
        assertEquals(RequestType.freeform, mine.type)
        assertEquals(1, mine.unreadedMessages)

        // The administrator made no request, so he sees this one through his object's list.
        StubBackend.logIn(StubServer.ADMIN_PHONE, StubServer.ADMIN_PASSWORD)
        val objects = requestsList()
        assertEquals(listOf(StubServer.REQUEST_ID), objects.map { it.id })
        assertEquals(0, objects.single().unreadedMessages)
    }

    @Test
    fun viewShowsTheRequestAndItsObjectAndAnUnknownIdAnError() {
        logInAsUser()
        val model = RequestViewViewModel(StubServer.REQUEST_ID, koin.get(), koin.get(), koin.get())
        // The request loads asynchronously after construction, so waitFor polls until the state
        // becomes RequestLoaded.
        waitFor { model.viewState.value is RequestViewViewState.RequestLoaded }
        val request = (model.viewState.value as RequestViewViewState.RequestLoaded).request
        assertEquals(StubServer.OBJECT_ID, request.toObjectId)
        assertEquals("Parking", (request.data as RequestData.FreeForm).topic)
        assertEquals(1, request.unreadedMessages)
        // loadObject is a suspend call, run blocking here to resolve the request's object id to
        // its name.
        assertEquals(StubServer.OBJECT_NAME, runBlocking { model.loadObject(request.toObjectId) }.name)

        // An id the server does not hold must end in the Error state instead of RequestLoaded.
        val missing = RequestViewViewModel("req-none", koin.get(), koin.get(), koin.get())
        waitFor { missing.viewState.value is RequestViewViewState.Error }
    }

    @Test
    fun aSentMessageShowsFirstInTheChatAndOnlyItsOwnChatIsSignalled() {
        logInAsUser()
        val model = RequestChatViewModel(StubServer.REQUEST_ID, koin.get(), koin.get())
        // sendMessage suspends, so it has finished before the page is read; the page lists newest
        // first, putting the sent message ahead of the seeded reply.
        runBlocking { model.sendMessage("Thank you") }
        val messages = model.MessagesSource(koin.get()).firstPage()
        assertEquals(listOf("Thank you", "Yes, entrance 2 is open for guests."), messages.map { it.text })
        assertEquals(StubServer.USER_ID, messages.first().fromUserId)
        assertFalse(messages.first().isReaded)

        val interactor = koin.get<NotificationInteractor>()
        val signals = mutableListOf<String>()
        // The collector filters by request id, which is what the loop below checks.
        mainScope.launch { interactor.observeNewMessageInRequest(StubServer.REQUEST_ID).collect { signals += it } }
        // An unrelated id is emitted before the matching one; idling the main looper after each
        // emit lets the collector run, so signals ends up holding exactly what passed the filter.
        for (id in listOf("req-other", StubServer.REQUEST_ID)) {
            interactor.reloadRequestChatFlow.tryEmit(id)
            ShadowLooper.idleMainLooper()
        }
        assertEquals(listOf(StubServer.REQUEST_ID), signals)
    }

    @Test
    fun readingAMessageMarksItReadAndLowersTheUnreadCount() {
        logInAsUser()
        // The seeded unread message must be counted first, or the drop to zero below would prove
        // nothing.
        waitFor { AppState.unreadRequestMessagesCount.value == 1 }
        val model = RequestChatViewModel(StubServer.REQUEST_ID, koin.get(), koin.get())
        model.readMessage(StubServer.MESSAGE_ID)
        // The ids are sent in batches every 500 ms.
        waitFor {
            // Each poll advances the main looper 100 ms, so the 500 ms batch timer fires after
            // about five polls and the read id is sent.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            AppState.unreadRequestMessagesCount.value == 0
        }
        // The server's stored message is checked directly, then the list's unread counter for the
        // request.
        assertTrue(server.requestMessages[StubServer.MESSAGE_ID]!!.get("isReaded").asBoolean())
        assertEquals(0, requestsList().single().unreadedMessages)
    }

    @Test
    fun createdPassAndFreeFormRequestsAreListed() {
        logInAsUser()
        val pass = CreatePassRequestViewModel(koin.get(), koin.get(), koin.get(), koin.get())
        // The objects load asynchronously on creation; cabinets for the chosen object load only
        // after loadCabinets.
        waitFor { pass.objects.isNotEmpty() }
        pass.loadCabinets(StubServer.OBJECT_ID)
        waitFor { pass.cabinets.isNotEmpty() }
        // The pass runs one hour, 3_600_000 ms from start, with lifeType period, so an end time
        // must reach the server.
        val start = Date()
        pass.createRequest(
            obj = pass.objects.first(), cabinet = pass.cabinets.single(), comment = "Courier",
            tags = listOf("guest"), start = start, end = Date(start.time + 3_600_000),
            lifeType = PassLifeType.period, selectedUser = null, selectedVehicle = null
        )
        // goBack turning true marks a successful create.
        waitFor { pass.goBack.value }

        val freeForm = CreateFreeFormRequestViewModel(koin.get(), koin.get())
        waitFor { freeForm.objects.isNotEmpty() }
        freeForm.createRequest(freeForm.objects.first(), "Lift", "The lift on floor 3 is broken")
        waitFor { freeForm.goBack.value }

        val listed = requestsList()
        // The list is newest first: the free-form request, then the pass, then the seeded request.
        assertEquals(listOf("Lift", "Pass request", "Parking"), listed.map { it.title })
        assertEquals(listOf(RequestType.freeform, RequestType.create_pass), listed.take(2).map { it.type })
        // listed[1] is the pass; its id looks up the raw JSON the server stored, to check fields
        // the list does not expose.
        val data = server.requests[listed[1].id]!!.get("data")
        assertEquals(StubServer.CABINET_ID, data.get("cabinetId").asText())
        assertEquals("period", data.get("lifeType").asText())
        assertEquals("Courier", data.get("comment").asText())
        assertTrue(data.hasNonNull("endTime"))
    }

    @Test
    fun anIncompleteFormIsRefusedWithItsMessage() {
        logInAsUser()
        val pass = CreatePassRequestViewModel(koin.get(), koin.get(), koin.get(), koin.get())
        // Collection starts before createRequest, so the refusal toast is not missed.
        val passToasts = toastsOf(pass)
        waitFor { pass.objects.isNotEmpty() }
        // No cabinet is given, which the pass form refuses with its error toast without creating a
        // request.
        pass.createRequest(
            obj = pass.objects.first(), cabinet = null, comment = "", tags = emptyList(), start = Date(),
            end = null, lifeType = PassLifeType.once, selectedUser = null, selectedVehicle = null
        )
        waitFor { passToasts.isNotEmpty() }
        assertEquals(listOf(AppToast.Error("Выберите КПП")), passToasts)

        val freeForm = CreateFreeFormRequestViewModel(koin.get(), koin.get())
        val freeFormToasts = toastsOf(freeForm)
        waitFor { freeForm.objects.isNotEmpty() }
        // An empty topic is refused the same way.
        freeForm.createRequest(freeForm.objects.first(), "", "text")
        waitFor { freeFormToasts.isNotEmpty() }
        assertEquals(listOf(AppToast.Error("Введите тему")), freeFormToasts)

        // Neither form navigated back, and the server still holds only the seeded request.
        assertFalse(pass.goBack.value || freeForm.goBack.value)
        assertEquals(1, server.requests.size)
    }
}
