/*
 * Turns push payloads into in-app refresh signals and system notifications, and keeps the
 * messaging registration token in settings and on the server. onNotification with an
 * ApiNotification first emits ids or timestamps on the shared flows that screens collect. It then
 * maps the event to a deep-link intent and hands it to onNotification with an Intent, which checks
 * the permission and posts on the default channel. The init block fetches the current token and
 * creates the channel. onNewToken stores a changed token with its sent flag cleared, and
 * resendToken uploads it while that flag is false.
 */
package kz.mirevel.bureau.core.interactor

import android.app.Notification
import android.app.PendingIntent.FLAG_IMMUTABLE
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.content.Intent.ACTION_VIEW
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.O

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging
import com.galdafen.androidnotificationdsl.NotificationBuilder
import com.galdafen.androidnotificationdsl.NotificationImportance
import com.galdafen.androidnotificationdsl.channels.NotificationChannels

import java.util.Date
import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch

import kz.mirevel.bureau.MainActivity
import kz.mirevel.bureau.R
import kz.mirevel.bureau.core.AppState
import kz.mirevel.bureau.core.network.model.ApiNotification
import kz.mirevel.bureau.core.network.service.UserService
import kz.mirevel.bureau.core.settings.Settings
import kz.mirevel.bureau.destinations.PassViewScreenDestination
import kz.mirevel.bureau.destinations.PassesScreenDestination
import kz.mirevel.bureau.destinations.RequestChatScreenDestination
import kz.mirevel.bureau.destinations.RequestViewScreenDestination

class NotificationInteractor(private val context: Context, private val settingsInteractor: SettingsInteractor, private val userService: UserService) : BaseInteractor() {

    companion object {
        /**
         * Used both as the channel id and as its visible name when the channel is created, and as
         * the channel of every notification built here.
         */
        private const val CHANNEL_DEFAULT = "default"
    }

    private val notificationManager = NotificationManagerCompat.from(context)
    private val accentColor = ContextCompat.getColor(context, R.color.accent)
    /**
     * incrementAndGet yields 1, 2, 3 and so on, so each post gets a new id and earlier
     * notifications stay instead of being replaced; a new instance starts again at 1.
     */
    private val notificationIdCounter = AtomicInteger()
    /**
     * replay = 1 keeps the latest timestamp, so a screen that starts collecting after the push
     * still gets one reload; the extra slot lets tryEmit, which cannot suspend, accept a value
     * while a collector is still busy.
     */
    public val reloadPassesFlow = MutableSharedFlow<Long>(replay = 1, extraBufferCapacity = 1)
    public val reloadRequestsFlow = MutableSharedFlow<Long>(replay = 1, extraBufferCapacity = 1)
    /**
     * With no replay, an id emitted while nothing collects is dropped, so only screens already
     * open react to it.
     */
    public val reloadRequestChatFlow = MutableSharedFlow<String>(extraBufferCapacity = 1)
    public val requestMessageReaded = MutableSharedFlow<String>(extraBufferCapacity = 1)
    public val reloadPassFlow = MutableSharedFlow<String>(extraBufferCapacity = 1)
    public val reloadRequestFlow = MutableSharedFlow<String>(extraBufferCapacity = 1)

    /**
     * The new-message signals of one request's chat.
     */
    fun observeNewMessageInRequest(requestId: String): Flow<String> = reloadRequestChatFlow.filter { it == requestId }

    /**
     * The read signals of one request's chat.
     */
    fun observeRequestMessageReaded(requestId: String): Flow<String> = requestMessageReaded.filter { it == requestId }

    init {
        // The token is fetched asynchronously; on failure nothing is stored and no retry is made
        // here.
        FirebaseMessaging.getInstance().token.addOnCompleteListener(
            OnCompleteListener {
                if (!it.isSuccessful) {

                    return@OnCompleteListener
                }

                // Get new FCM registration token
                val token = it.result

                // Takes the same path as a refreshed token, so a token that was never confirmed as
                // sent is still uploaded.
                onNewToken(token)
            }
        )

        // Notification channels exist only from API 26 (O); on older versions the channel id given
        // to the builder has no effect.
        if (SDK_INT >= O) {
            val notificationChannels = NotificationChannels()
            notificationChannels.channel(CHANNEL_DEFAULT, CHANNEL_DEFAULT, importance = NotificationImportance.HIGH)

            notificationManager.run {
                createNotificationChannels(notificationChannels.channels)

                notificationChannels.groups.forEach { createNotificationChannels(it.channels) }

                createNotificationChannelGroups(notificationChannels.groups)
            }
        }
    }

    /**
     * Fills in the title, text, timestamp and accent color, and wraps the intent with its parent
     * stack, so a tap opens the target screen with a back stack to return through.
     */
    private fun NotificationBuilder.buildEventNotification(title: String, text: String, intent: Intent) {
        contentTitle = title
        contentText = text
        whenTime = Date().time
        color = accentColor
        colorized = true

        val stackBuilder = TaskStackBuilder.create(context)
        stackBuilder.addNextIntentWithParentStack(intent)
        // Every pending intent uses request code 0; intents with different deep-link URIs stay
        // distinct, while a repeat of the same URI reuses the existing pending intent.
        contentIntent = stackBuilder.getPendingIntent(0, FLAG_IMMUTABLE)
    }

    private fun buildSingleNotification(context: Context, title: String, text: String, intent: Intent): Notification {
        val builder = NotificationBuilder(context, CHANNEL_DEFAULT, R.drawable.ic_notification)

        builder.buildEventNotification(title, text, intent)

        return builder.build()
    }

    /**
     * Two passes over the event: the first refreshes open screens, the second chooses where a tap
     * leads. For a NewRequestMessageToUserEvent with id "42", the unread count rises by 1 and "42"
     * goes to the chat and request flows. A timestamp goes to the request list flow, and the
     * notification links to the chat route for "42".
     */
    fun onNotification(title: String, text: String, notification: ApiNotification) {
        when(notification) {
            is ApiNotification.PassCreatedEvent -> reloadPassesFlow.tryEmit(System.currentTimeMillis())
            is ApiNotification.PassStatusChangedEvent -> reloadPassFlow.tryEmit(notification.id)
            is ApiNotification.RequestCreatedEvent -> reloadRequestsFlow.tryEmit(System.currentTimeMillis())
            is ApiNotification.RequestStatusChangedEvent -> reloadRequestFlow.tryEmit(notification.id)
            is ApiNotification.NewRequestMessageToUserEvent -> { AppState.unreadRequestMessagesCount.value += 1; reloadRequestChatFlow.tryEmit(notification.id); reloadRequestFlow.tryEmit(notification.id); reloadRequestsFlow.tryEmit(System.currentTimeMillis()) }
            is ApiNotification.NewRequestMessageToObjectEvent -> reloadRequestChatFlow.tryEmit(notification.id)
            is ApiNotification.RequestMessagesIsReadedEvent -> reloadRequestChatFlow.tryEmit(notification.id)
            // Matched by type: Jackson builds a new instance of this object for each push.
            is ApiNotification.UserUnattachedFromObjectEvent -> reloadPassesFlow.tryEmit(System.currentTimeMillis())
            is ApiNotification.GuestPassCreatedAttendantEvent -> { reloadPassesFlow.tryEmit(System.currentTimeMillis()); reloadPassFlow.tryEmit(notification.id); }
            is ApiNotification.GuestPassUpdatedAttendantEvent -> reloadPassFlow.tryEmit(notification.id)
        }
        // RequestMessagesIsReadedEvent maps to null, so a read receipt refreshes the chat but
        // shows no notification.
        val intent: Intent? = when(notification) {
            is ApiNotification.PassCreatedEvent -> Intent(ACTION_VIEW, Uri.parse("buro://deeplink/${PassViewScreenDestination(notification.id).route}"), context, MainActivity::class.java )
            is ApiNotification.PassStatusChangedEvent -> Intent(ACTION_VIEW, Uri.parse("buro://deeplink/${PassViewScreenDestination(notification.id).route}"), context, MainActivity::class.java )
            is ApiNotification.RequestCreatedEvent -> Intent(ACTION_VIEW, Uri.parse("buro://deeplink/${RequestViewScreenDestination(notification.id).route}"), context, MainActivity::class.java )
            is ApiNotification.RequestStatusChangedEvent -> Intent(ACTION_VIEW, Uri.parse("buro://deeplink/${RequestViewScreenDestination(notification.id).route}"), context, MainActivity::class.java )
            is ApiNotification.NewRequestMessageToUserEvent -> Intent(ACTION_VIEW, Uri.parse("buro://deeplink/${RequestChatScreenDestination(notification.id).route}"), context, MainActivity::class.java )
            is ApiNotification.NewRequestMessageToObjectEvent -> Intent(ACTION_VIEW, Uri.parse("buro://deeplink/${RequestChatScreenDestination(notification.id).route}"), context, MainActivity::class.java )
            is ApiNotification.RequestMessagesIsReadedEvent -> null
            is ApiNotification.UserUnattachedFromObjectEvent -> Intent(ACTION_VIEW, Uri.parse("buro://deeplink/${PassesScreenDestination.route}"), context, MainActivity::class.java )
            is ApiNotification.GuestPassCreatedAttendantEvent -> Intent(ACTION_VIEW, Uri.parse("buro://deeplink/${PassViewScreenDestination(notification.id).route}"), context, MainActivity::class.java )
            is ApiNotification.GuestPassUpdatedAttendantEvent -> Intent(ACTION_VIEW, Uri.parse("buro://deeplink/${PassViewScreenDestination(notification.id).route}"), context, MainActivity::class.java )
        }

        if(intent != null) onNotification(title, text, intent)
    }

    /**
     * Posts one notification for any intent; the early returns below only log, so a blocked
     * notification is lost rather than queued.
     */
    fun onNotification(title: String, text: String, intent: Intent) {
        // Without the grant, the event is only logged. The permission exists from API 33 on.
        if (SDK_INT >= 33 && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            logger.warn("onNotification no permission")
            return
        }

        // Checked even when the permission is granted, because the user can still switch
        // notifications off for the app in system settings.
        val areNotificationsEnabled = notificationManager.areNotificationsEnabled()

        if (!areNotificationsEnabled) {
            logger.warn("onNotification areNotificationsEnabled=$areNotificationsEnabled")
            return
        }

        val id = notificationIdCounter.incrementAndGet()
        notificationManager.notify(id, buildSingleNotification(context, title, text, intent))
    }

    /**
     * Clearing PUSH_TOKEN_SENT before storing a changed token makes resendToken upload it. An
     * unchanged token keeps its flag, so a token the server already accepted is not sent again.
     */
    fun onNewToken(token: String) {
        logger.debug("onNewToken")

        val currentPushToken = settingsInteractor.getSetting(Settings.PUSH_TOKEN)

        if (currentPushToken != token) {
            settingsInteractor.setSettings(Settings.PUSH_TOKEN_SENT, false)
            settingsInteractor.setSettings(Settings.PUSH_TOKEN, token)
        }

        resendToken()
    }

    /**
     * Does nothing once PUSH_TOKEN_SENT is true; otherwise it sends whatever token is stored.
     */
    fun resendToken() {
        if (!settingsInteractor.getSetting(Settings.PUSH_TOKEN_SENT)) {
            val token = settingsInteractor.getSetting(Settings.PUSH_TOKEN)
            sendTokenToServer(token)
        }
    }

    private fun sendTokenToServer(token: String) {
        // An empty TOKEN setting is treated as logged out. The upload is skipped, but
        // PUSH_TOKEN_SENT stays false, so a later resendToken call can still send it.
        if (settingsInteractor.getSetting(Settings.TOKEN).isEmpty()) {
            logger.debug("sendTokenToServer not authorized")
            return
        }

        if (token.isEmpty()) {
            logger.debug("sendTokenToServer token is empty")
            return
        }

        logger.debug("sendTokenToServer")

        // The sent flag is set only after sendFirebaseToken returns without throwing, so a failed
        // call leaves it false for the next resend.
        scope.launch {
            runCatching {
                userService.sendFirebaseToken(token)
            }.onSuccess {
                settingsInteractor.setSettings(Settings.PUSH_TOKEN_SENT, true)
            }.onFailure {
                logger.error("sendTokenToServer", it)
            }
        }
    }

}
