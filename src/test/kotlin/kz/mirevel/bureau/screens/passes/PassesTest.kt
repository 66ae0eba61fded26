/*
 * Tests the pass view models directly, with no screens, against the Koin graph and stub server
 * that StubBackend starts. Each test logs in through StubBackend, then drives a model: the list's
 * paging source, the filter, the create-and-edit form, or the pass view. Helpers load a first
 * page, collect a model's toasts, prepare a form with its objects and cabinets loaded, and save a
 * form and wait for it to finish. tearDown clears the global PassFilter and drains the main looper
 * before stopping the backend.
 */
package kz.mirevel.bureau.screens.passes

import android.app.Application
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingSource
import java.util.Date
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kz.mirevel.bureau.R
import kz.mirevel.bureau.base.AppToast
import kz.mirevel.bureau.base.BaseViewModel
import kz.mirevel.bureau.core.Constant
import kz.mirevel.bureau.core.interactor.SettingsInteractor
import kz.mirevel.bureau.core.network.model.GuestInfo
import kz.mirevel.bureau.core.network.model.GuestType
import kz.mirevel.bureau.core.network.model.Pass
import kz.mirevel.bureau.core.network.model.PassLifeType
import kz.mirevel.bureau.core.network.model.PassStatus
import kz.mirevel.bureau.core.network.service.PassesService
import kz.mirevel.bureau.core.settings.Settings
import kz.mirevel.bureau.screens.passes.create.PassCreateEditViewModel
import kz.mirevel.bureau.screens.passes.filter.PassFilterViewModel
import kz.mirevel.bureau.screens.passes.view.PassViewState
import kz.mirevel.bureau.screens.passes.view.PassViewViewModel
import kz.mirevel.bureau.support.StubBackend
import kz.mirevel.bureau.ui.UISelectedUser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer

/** The pass view models against the stub server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PassesTest {

    /**
     * JUnit creates a new instance for each test, so every test starts its own backend here, and
     * tearDown stops it.
     */
    private val koin = StubBackend.start()
    private val passesService = koin.get<PassesService>()

    @After
    fun tearDown() {
        PassFilter.searchQuery.value = ""
        PassFilter.statuses = emptyList()
        // Cabinets are cleared too, because one test assigns them.
        PassFilter.cabinets = emptyList()
        // Once a composition has run in this process, a write to the query (Compose state) posts
        // its notice to the main looper; run it now, as a message left at the end of a test is
        // dropped and leaves Compose's main dispatcher stalled for the tests after this one.
        ShadowLooper.idleMainLooper()
        // The backend is stopped only after the looper has run the pending notice.
        StubBackend.stop()
    }

    private fun logInAsAdmin() = StubBackend.logIn(StubServer.ADMIN_PHONE, StubServer.ADMIN_PASSWORD)

    /** The first page as the list's paging source loads it. */
    private fun firstPage(): PagingSource.LoadResult.Page<Int, Pass> = runBlocking {
        // A new view model is built on each call, so each page reflects the current login and the
        // current PassFilter.
        val model = PassesViewModel(passesService, koin.get())
        // A Refresh with a null key asks for the first page, loading PAGE_SIZE items without
        // placeholders. The cast fails if the load returns an error instead of a page.
        model.PassesSource(passesService).load(PagingSource.LoadParams.Refresh(null, Constant.PAGE_SIZE, false))
            as PagingSource.LoadResult.Page
    }

    /**
     * Starts collecting in the model's own scope before the action under test, so toasts emitted
     * afterwards land in the returned list.
     */
    private fun toasts(model: BaseViewModel) = mutableListOf<AppToast>().also { list ->
        model.viewModelScope.launch { model.toastMessage.collect { list += it } }
    }

    /** A form view model with the objects and the object's cabinets loaded. */
    private fun formModel() = PassCreateEditViewModel(passesService, koin.get(), koin.get()).also {
        // Waits for the objects to load before asking for the seeded object's cabinets, then waits
        // for those as well.
        StubBackend.waitFor { it.objects.isNotEmpty() }
        it.loadCabinets(StubServer.OBJECT_ID)
        StubBackend.waitFor { it.cabinets.isNotEmpty() }
    }

    private fun save(model: PassCreateEditViewModel, id: String?, comment: String, user: UISelectedUser?, vehicle: Boolean) {
        // Vehicles are loaded only for a vehicle pass; a person pass is saved with no vehicle.
        val vehicles = if (vehicle) runBlocking { model.loadVehicles(StubServer.OBJECT_ID) } else emptyList()
        model.createOrEdit(
            id, model.objects.first(), model.cabinets.first(), PassLifeType.period,
            if (vehicle) GuestType.AUTO else GuestType.HUMAN, Date(), Date(System.currentTimeMillis() + 86_400_000),
            comment, listOf("guest"), user, vehicles.firstOrNull()
        )
        // The form sets goBack once the save succeeds, which is what this waits for.
        StubBackend.waitFor { model.goBack.value }
    }

    /**
     * single() fails unless exactly one pass on the first page has the comment.
     */
    private fun listedWithComment(comment: String) = firstPage().data.single { it.comment == comment }

    @Test
    fun aUserSeesOwnPassesAndAnAdministratorSeesAll() {
        // The copy belongs to the employee, so the ordinary user must not see it, while the
        // administrator must.
        val other = StubBackend.server.passes[StubServer.PASS_ID]!!.deepCopy()
            .put("id", "pass-other").put("userId", StubServer.EMPLOYEE_ID)
        StubBackend.server.passes["pass-other"] = other

        StubBackend.logIn(StubServer.USER_PHONE, StubServer.USER_PASSWORD)
        val mine = firstPage()
        assertEquals(listOf(StubServer.PASS_ID), mine.data.map { it.id })
        assertEquals(null, mine.prevKey)
        // The first page has no previous key, and the next key is 2.
        assertEquals(2, mine.nextKey)

        logInAsAdmin()
        assertEquals(setOf(StubServer.PASS_ID, "pass-other"), firstPage().data.map { it.id }.toSet())
    }

    @Test
    fun theFilterNarrowsTheListButPagingGoesOn() {
        StubBackend.logIn(StubServer.USER_PHONE, StubServer.USER_PASSWORD)
        val filterModel = PassFilterViewModel(koin.get())
        StubBackend.waitFor { filterModel.cabinets.isNotEmpty() }
        PassFilter.cabinets = filterModel.cabinets.toList()
        PassFilter.searchQuery.value = "weekly"
        assertEquals(listOf(StubServer.PASS_ID), firstPage().data.map { it.id })
        assertEquals(1, PassFilter.getCount())

        PassFilter.statuses = listOf(PassStatus.closed)
        val page = firstPage()
        assertTrue(page.data.isEmpty())
        // Even an empty filtered page still gives a next key, so paging moves on to later pages
        // instead of stopping.
        assertEquals(2, page.nextKey)
        assertEquals(2, PassFilter.getCount())
    }

    @Test
    fun aPersonPassAndAVehiclePassAreCreatedAndReadBack() {
        logInAsAdmin()
        val model = formModel()
        // single() requires the seeded object to have exactly one employee.
        val employee = runBlocking { model.loadEmployees(StubServer.OBJECT_ID) }.single()
        save(model, null, "Person pass", employee, vehicle = false)
        val person = runBlocking { passesService.getPass(listedWithComment("Person pass").id) }
        assertEquals(employee.fullName, (person.guestInfo as GuestInfo.Human).selectedUser?.fullName)
        assertEquals(listOf("guest"), person.tags)
        // A new pass has one history entry, and its new status is created.
        assertEquals(PassStatus.created, person.history.single().statuses.newStatus)

        // A fresh form model keeps the second pass from inheriting the first form's state.
        val vehicleModel = formModel()
        save(vehicleModel, null, "Vehicle pass", null, vehicle = true)
        val vehicle = runBlocking { passesService.getPass(listedWithComment("Vehicle pass").id) }
        assertEquals(GuestType.AUTO, vehicle.guestType)
        assertEquals(StubServer.VEHICLE_PLATE, (vehicle.guestInfo as GuestInfo.Auto).apiVehicle?.plateNumber)
    }

    @Test
    fun anEditIsSaved() {
        logInAsAdmin()
        val model = formModel()
        val employee = runBlocking { model.loadEmployees(StubServer.OBJECT_ID) }.single()
        // Passing the seeded pass's id makes createOrEdit update that pass rather than create a
        // new one.
        save(model, StubServer.PASS_ID, "Edited", employee, vehicle = false)
        val pass = runBlocking { passesService.getPass(StubServer.PASS_ID) }
        assertEquals("Edited", pass.comment)
        assertEquals(employee.fullName, (pass.guestInfo as GuestInfo.Human).selectedUser?.fullName)
    }

    @Test
    fun aPassWithoutACabinetIsRefused() {
        logInAsAdmin()
        val model = formModel()
        val toasts = toasts(model)
        // With no cabinet, the save is refused: it gives an error toast, goBack stays false, and
        // the server still holds only the seeded pass.
        model.createOrEdit(
            null, model.objects.first(), null, PassLifeType.once, GuestType.HUMAN, Date(), null,
            null, emptyList(), null, null
        )
        StubBackend.waitFor { toasts.isNotEmpty() }
        assertEquals(AppToast.Error("Выберите кабинет"), toasts.single())
        assertFalse(model.goBack.value)
        assertEquals(1, StubBackend.server.passes.size)
    }

    @Test
    fun closingChangesTheStatusAndHistoryAndOnlyOnce() {
        logInAsAdmin()
        // Checks that the administrator's settings allow closing before the test relies on it.
        assertTrue(koin.get<SettingsInteractor>().getSetting(Settings.CAN_CLOSE_PASS))
        val model = PassViewViewModel(passesService, koin.get(), StubServer.PASS_ID)
        val toasts = toasts(model)
        // Closing is only attempted once the pass has loaded.
        StubBackend.waitFor { model.viewState.value is PassViewState.PassLoaded }
        model.closePass()
        StubBackend.waitFor { model.goBack.value }
        assertEquals(AppToast.SuccessRes(R.string.pass_closed), toasts.single())
        val pass = runBlocking { passesService.getPass(StubServer.PASS_ID) }
        assertEquals(PassStatus.closed, pass.status)
        assertEquals(listOf(PassStatus.created, PassStatus.closed), pass.history.map { it.statuses.newStatus })

        // A second close on the same pass gives a second toast, this time an error, and no second
        // success.
        model.closePass()
        StubBackend.waitFor { toasts.size == 2 }
        assertEquals(AppToast.Error("The pass is already closed"), toasts[1])
    }
}
