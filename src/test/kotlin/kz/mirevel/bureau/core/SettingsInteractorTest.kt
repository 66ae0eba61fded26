/*
 * Tests the settings store built on private shared preferences and a Jackson mapper: defaults
 * before any write, typed round trips for strings, booleans, lists and objects, the two clear
 * operations, and the change listener. One test also checks how DateUtils compares and formats
 * days. Each test builds its own interactor over the same preferences file name, so the checks on
 * defaults rely on that file being empty when a test starts.
 */
package kz.mirevel.bureau.core

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kz.mirevel.bureau.core.interactor.FlowSettingsInteractor
import kz.mirevel.bureau.core.network.model.VisibleOptions
import kz.mirevel.bureau.core.settings.Settings
import kz.mirevel.bureau.utils.DateUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsInteractorTest {

    /**
     * The interactor reads and writes through these preferences and this mapper; the Kotlin module
     * lets the mapper build Kotlin classes such as the profile, which is a data class since copy
     * is called on it.
     */
    private val settings = FlowSettingsInteractor(
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("prefs", Context.MODE_PRIVATE),
        ObjectMapper().registerKotlinModule()
    )

    @Test
    fun defaultsUntilSetThenEachTypeRoundTrips() {
        assertEquals("", settings.getSetting(Settings.TOKEN))
        assertEquals(false, settings.getSetting(Settings.SHOW_REQUESTS))
        assertEquals(emptyList<String>(), settings.getSetting(Settings.LAST_SERVERS))
        // An unset profile still yields an object, with an empty role, so a caller can copy it
        // without a null check.
        assertEquals("", settings.getSetting(Settings.USER_PROFILE).role)

        settings.setSettings(Settings.TOKEN, "abc")
        settings.setSettings(Settings.SHOW_REQUESTS, true)
        settings.setSettings(Settings.LAST_SERVERS, listOf("http://a", "http://b"))
        settings.setSettings(Settings.VISIBLE_OPTIONS, VisibleOptions(false))
        // Copying from the stored default keeps every other profile field at its default, so the
        // equality check below compares the whole object.
        val profile = settings.getSetting(Settings.USER_PROFILE).copy(id = "u1", role = "administrator", objectId = "o1")
        settings.setSettings(Settings.USER_PROFILE, profile)

        assertEquals("abc", settings.getSetting(Settings.TOKEN))
        assertEquals(true, settings.getSetting(Settings.SHOW_REQUESTS))
        assertEquals(listOf("http://a", "http://b"), settings.getSetting(Settings.LAST_SERVERS))
        assertEquals(VisibleOptions(false), settings.getSetting(Settings.VISIBLE_OPTIONS))
        assertEquals(profile, settings.getSetting(Settings.USER_PROFILE))
        // isAdmin accepts the role "administrator".
        assertTrue(settings.getSetting(Settings.USER_PROFILE).isAdmin())
    }

    @Test
    fun clearWithExcludeKeepsServersAndPushToken() {
        settings.setSettings(Settings.SERVER, "http://127.0.0.1:1")
        settings.setSettings(Settings.LAST_SERVERS, listOf("http://127.0.0.1:1"))
        settings.setSettings(Settings.PUSH_TOKEN, "push")
        settings.setSettings(Settings.TOKEN, "abc")
        settings.setSettings(Settings.PUSH_TOKEN_SENT, true)

        // Keeps SERVER, LAST_SERVERS and PUSH_TOKEN, as the next three checks show, while TOKEN
        // and PUSH_TOKEN_SENT return to their defaults.
        settings.clearWithExclude()

        assertEquals("http://127.0.0.1:1", settings.getSetting(Settings.SERVER))
        assertEquals(listOf("http://127.0.0.1:1"), settings.getSetting(Settings.LAST_SERVERS))
        assertEquals("push", settings.getSetting(Settings.PUSH_TOKEN))
        assertEquals("", settings.getSetting(Settings.TOKEN))
        assertFalse(settings.getSetting(Settings.PUSH_TOKEN_SENT))

        settings.clearAll()
        // clearAll also drops the keys that clearWithExclude keeps, so SERVER reads back the
        // default declared on the key itself.
        assertEquals(Settings.SERVER.value, settings.getSetting(Settings.SERVER))
    }

    @Test
    fun listenerStartsWithStoredValueAndEmitsChanges() = runBlocking {
        settings.setSettings(Settings.TOKEN, "first")
        // Each first() starts a new collection and reads the value the flow offers at that moment:
        // the stored value, a later write, and the default after a clear.
        val flow = settings.listener(Settings.TOKEN)
        assertEquals("first", flow.first())
        settings.setSettings(Settings.TOKEN, "second")
        assertEquals("second", flow.first())
        settings.clearWithExclude()
        assertEquals("", flow.first())
    }

    @Test
    fun isSameDayComparesCalendarDays() {
        // 00:10 and 23:50 share a date, 23:50 and the next day's 00:10 are only 20 minutes apart,
        // and the last time has the same day and month a year later, so the year is compared as
        // well.
        val morning = DateUtils.apiDateTimeFormat.parse("2024-03-05 00:10:00")!!
        val evening = DateUtils.apiDateTimeFormat.parse("2024-03-05 23:50:00")!!
        val nextDay = DateUtils.apiDateTimeFormat.parse("2024-03-06 00:10:00")!!
        val nextYear = DateUtils.apiDateTimeFormat.parse("2025-03-05 00:10:00")!!
        assertTrue(DateUtils.isSameDay(morning, evening))
        assertFalse(DateUtils.isSameDay(evening, nextDay))
        assertFalse(DateUtils.isSameDay(morning, nextYear))
        // Formatting the parsed time gives back the original text, so parsing and formatting use
        // the same pattern and time zone.
        assertEquals("2024-03-05 23:50:00", DateUtils.apiDateTimeFormat.format(Date(evening.time)))
    }
}
