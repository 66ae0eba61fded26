package kz.mirevel.bureau.screens.trusted_persons

import android.app.Application
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingSource
import java.util.Date
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kz.mirevel.bureau.base.AppToast
import kz.mirevel.bureau.core.network.model.ApiTenant
import kz.mirevel.bureau.core.network.model.ApiTrustedPerson
import kz.mirevel.bureau.core.network.model.ShortAddress
import kz.mirevel.bureau.core.network.service.PassesService
import kz.mirevel.bureau.screens.trusted_persons.create.CreateTrustedPersonViewModel
import kz.mirevel.bureau.support.StubBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.StubServer

/** Trusted persons: create, then the list, against the stub server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TrustedPersonsTest {

    private val koin = StubBackend.start()
    private val passesService = koin.get<PassesService>()

    @After
    fun tearDown() = StubBackend.stop()

    private fun listed(): List<ApiTrustedPerson> = runBlocking {
        val model = TrustedPersonsViewModel(passesService)
        (model.TrustedPersonSource(passesService).load(PagingSource.LoadParams.Refresh(null, 20, false))
            as PagingSource.LoadResult.Page).data
    }

    @Test
    fun aCreatedTrustedPersonIsListed() {
        StubBackend.logIn(StubServer.USER_PHONE, StubServer.USER_PASSWORD)
        val model = CreateTrustedPersonViewModel(passesService)
        // The app loads no addresses or tenants (see the report of issue 5), so the test
        // supplies them as the sheets would.
        model.create(
            ShortAddress(1, "Entrance 2", 1), Date(), Date(System.currentTimeMillis() + 86_400_000),
            ApiTenant(1, "Tenant", "77000000000", "t@example.com", false, emptyList()),
            "Orlov", "Ivan", "Petrovich", "77012223344"
        )
        StubBackend.waitFor { model.goBack.value }
        val first = listed().first()
        assertEquals("Orlov Ivan Petrovich", first.confidant.name)
        assertEquals("77012223344", first.confidant.phone)
        assertEquals(2, listed().size)
    }

    @Test
    fun creationWithoutAnAddressIsRefused() {
        StubBackend.logIn(StubServer.USER_PHONE, StubServer.USER_PASSWORD)
        val model = CreateTrustedPersonViewModel(passesService)
        val toasts = mutableListOf<AppToast>()
        model.viewModelScope.launch { model.toastMessage.collect { toasts += it } }
        model.create(null, Date(), Date(), null, "Orlov", null, null, null)
        StubBackend.waitFor { toasts.isNotEmpty() }
        assertEquals(AppToast.Error("Выберите адрес"), toasts.single())
        assertFalse(model.goBack.value)
        assertEquals(1, listed().size)
    }
}
