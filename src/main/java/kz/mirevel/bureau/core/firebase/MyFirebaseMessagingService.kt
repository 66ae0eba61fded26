/*
 * Receives Firebase Cloud Messaging callbacks and passes them to NotificationInteractor. New push
 * tokens go straight through. Each message is split into its notification title and body, plus an
 * ApiNotification that Jackson parses from the "json" data entry. Both dependencies are resolved
 * lazily from Koin on first use.
 */
package kz.mirevel.bureau.core.firebase

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kz.mirevel.bureau.core.interactor.NotificationInteractor
import kz.mirevel.bureau.core.network.model.ApiNotification
import org.koin.android.ext.android.inject
import org.slf4j.LoggerFactory

class MyFirebaseMessagingService : FirebaseMessagingService() {
    private val logger = LoggerFactory.getLogger(javaClass.simpleName)

    private val notificationInteractor by inject<NotificationInteractor>()
    private val objectMapper by inject<ObjectMapper>()

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        notificationInteractor.onNewToken(token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        val data = message.data
        logger.debug("onMessageReceived $message, $data")
        try {
            // A data-only message has no notification block, so the title and body fall back to
            // empty strings.
            val title = message.notification?.title.orEmpty()
            val body = message.notification?.body.orEmpty()
            val dataJson = message.data["json"]
            val notification = objectMapper.readValue(
                dataJson.orEmpty(), object : TypeReference<ApiNotification>() {})
            notificationInteractor.onNotification(title, body, notification)
        } catch (th: Exception) {
            // Parse or interactor failures are logged and dropped, so a bad message is lost rather
            // than crashing the service.
            logger.error("onMessageReceived", th)
        }
    }
}
