/*
 * Builds FCM messages whose data carries a JSON event and hands each one to a newly created
 * MyFirebaseMessagingService. It then reads back, from the shadow NotificationManager, the intent
 * of the notification that message posts. assertPushesOpen checks that every event in a group
 * links to the same deep-link route in MainActivity, then launches the first intent and waits for
 * text from the target screen. Other tests check that a read receipt posts nothing, that an
 * unattach push also triggers a passes reload, and that a running activity follows an intent given
 * to onNewIntent.
 */
package kz.mirevel.bureau

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.google.firebase.messaging.RemoteMessage
import kz.mirevel.bureau.core.firebase.MyFirebaseMessagingService
import kz.mirevel.bureau.core.interactor.NotificationInteractor
import kz.mirevel.bureau.support.RunningApp
import kz.mirevel.bureau.support.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/**
 * Pushes delivered as FCM does, to the messaging service; the posted notification's intent, opened
 * as a tap opens it, shows its screen in the logged-in app.
 */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app = RunningApp(StubServer.ADMIN_PHONE, StubServer.ADMIN_PASSWORD)
    private val compose = createEmptyComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    private val notifications = shadowOf(
        ApplicationProvider.getApplicationContext<Context>().getSystemService(NotificationManager::class.java)
    )

    /** Delivers a push of this event; returns the intent of the notification it posts, if any. */
    private fun push(eventName: String, fields: String = ""): Intent? {
        // fields is pasted in raw after eventName, so it must start with a comma. For example,
        // PassCreatedEvent with fields ,"id":"7" gives {"eventName":"PassCreatedEvent","id":"7"}.
        val message = RemoteMessage.Builder("sender@fcm.googleapis.com")
            .addData("json", """{"eventName":"$eventName"$fields}""").build()
        // Only notifications added after this count belong to this push, since the shadow keeps
        // those of earlier pushes.
        val before = notifications.allNotifications.size
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onMessageReceived(message)
        val posted = notifications.allNotifications.drop(before)
        // Null when the push posted no notification or more than one. Otherwise it is the Intent
        // saved in the notification's PendingIntent.
        return posted.singleOrNull()?.let { shadowOf(it.contentIntent).savedIntent }
    }

    /** Each event posts one notification that links to route; the tapped link shows text. */
    private fun assertPushesOpen(events: List<String>, id: String?, route: String, text: String) {
        // The !! fails the test when an event posts no notification or more than one.
        val intents = events.map { push(it, if (id == null) "" else ""","id":"$id"""")!! }
        intents.forEach {
            assertEquals("buro://deeplink/$route", it.dataString)
            assertEquals(MainActivity::class.java.name, it.component?.className)
        }
        // Only the first intent is launched. The others are checked by their data and component
        // alone.
        ActivityScenario.launch<MainActivity>(intents.first()).use { compose.waitForText(text, substring = true) }
    }

    @Test
    fun passPushesOpenThatPass() = assertPushesOpen(
        listOf("PassCreatedEvent", "PassStatusChangedEvent", "GuestPassCreatedAttendantEvent", "GuestPassUpdatedAttendantEvent"),
        StubServer.PASS_ID, "pass_view_screen/${StubServer.PASS_ID}", "Weekly visits"
    )

    @Test
    fun requestPushesOpenThatRequest() = assertPushesOpen(
        listOf("RequestCreatedEvent", "RequestStatusChangedEvent"),
        StubServer.REQUEST_ID, "request_view_screen/${StubServer.REQUEST_ID}", "Can my guest park at entrance 2"
    )

    @Test
    fun messagePushesOpenTheChatAndAReadPushPostsNothing() {
        // A read receipt, even one carrying an id and message ids, must post no notification.
        assertEquals(null, push("RequestMessagesIsReadedEvent", ""","id":"${StubServer.REQUEST_ID}","data":{"readedMessageIds":["${StubServer.MESSAGE_ID}"]}"""))
        assertPushesOpen(
            listOf("NewRequestMessageToUserEvent", "NewRequestMessageToObjectEvent"),
            StubServer.REQUEST_ID, "request_chat_screen/${StubServer.REQUEST_ID}", "entrance 2 is open for guests"
        )
    }

    @Test
    fun unattachedFromObjectReloadsAndOpensThePasses() {
        assertPushesOpen(listOf("UserUnattachedFromObjectEvent"), null, "passes_screen", "Пропуска")
        // A non-empty replay cache shows that the push emitted into reloadPassesFlow.
        assertTrue(GlobalContext.get().get<NotificationInteractor>().reloadPassesFlow.replayCache.isNotEmpty())
    }

    @Test
    fun theRunningAppOpensATappedPassOnItsNewIntent() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.waitForText("Main gate", substring = true)
            val intent = push("PassStatusChangedEvent", ""","id":"${StubServer.PASS_ID}"""")!!
            // The intent reaches the activity that is already running, through onNewIntent,
            // instead of starting a fresh launch.
            scenario.onActivity { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, intent) }
            compose.waitForText("Weekly visits", substring = true)
        }
    }
}
