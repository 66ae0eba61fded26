/*
 * Checks the history view model's first page against the stub server after a second entry with no
 * display name is added.
 */
package kz.mirevel.bureau.screens.events

import android.app.Application
import kz.mirevel.bureau.support.StubBackend
import kz.mirevel.bureau.support.firstPage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.StubServer
import java.time.Instant

/** The pass history list against the stub server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EventsViewModelTest {

    private val koin = StubBackend.start()

    @After
    fun tearDown() = StubBackend.stop()

    @Test
    fun theHistoryIsListedNewestFirstAsAllPassEventsAndANamelessEntryShowsAnEmptyName() {
        StubBackend.logIn(StubServer.USER_PHONE, StubServer.USER_PASSWORD)
        val seeded = StubBackend.server.history.getValue(StubServer.HISTORY_ID)
        // A copy of the seeded entry under id hist-99 with a null name; deepCopy leaves the seeded
        // record unchanged.
        StubBackend.server.history["hist-99"] = seeded.deepCopy().put("id", "hist-99").putNull("displayName")

        val events = EventsViewModel(koin.get()).events.firstPage()

        // The added entry comes first, and its null name shows as an empty string.
        assertEquals(listOf("", seeded.get("displayName").asText()), events.map { it.name })
        // The seeded entry, now second, keeps its date as the same instant.
        assertEquals(Instant.parse(seeded.get("date").asText()), events[1].date.toInstant())
    }
}
