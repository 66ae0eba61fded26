/*
 * Keeps the signed-in user's credentials and server profile in settings and derives access flags
 * from that profile. Construction and each new sign-in start a background profile reload. The
 * reload does nothing when no token is stored. On success it writes visible options, two role
 * flags and the full profile, then publishes the unread count on the main thread. Sign-in stores
 * the id and tokens before it clears the client's cached bearer token and resends the notification
 * token.
 */
package kz.mirevel.bureau.core.interactor

import android.content.Context
import android.text.TextUtils
import io.ktor.client.HttpClient
import io.ktor.client.plugins.auth.Auth
import io.ktor.client.plugins.auth.providers.BearerAuthProvider
import io.ktor.client.plugins.plugin
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kz.mirevel.bureau.core.AppState
import kz.mirevel.bureau.core.network.model.AuthModelApi
import kz.mirevel.bureau.core.network.service.UserService
import kz.mirevel.bureau.core.settings.Settings

class UserInteractor(
    private val context: Context,
    private val settingsInteractor: SettingsInteractor,
    private val userService: UserService,
    private val httpClient: HttpClient,
    private val notificationInteractor: NotificationInteractor
) : BaseInteractor() {

    init {
        reloadUserProfileAsync()
    }

    fun onAuthDataReceived(data: AuthModelApi) {
        logger.debug("onAuthDataReceived ${data.userId}")
        settingsInteractor.setSettings(Settings.USER_ID, data.userId)
        settingsInteractor.setSettings(Settings.TOKEN, data.token)
        settingsInteractor.setSettings(Settings.REFRESH_TOKEN, data.refreshToken)

        // Drop the cached bearer token so the new one is picked up
        val authProvider = httpClient.plugin(Auth).providers.filterIsInstance<BearerAuthProvider>().firstOrNull()
        // A client with no bearer provider installed skips this step without error.
        authProvider?.clearToken()

        notificationInteractor.resendToken()

        reloadUserProfileAsync()
    }

    suspend fun reloadUserProfile() {
        // TextUtils.isEmpty treats both null and "" as signed out, so no request is made then.
        if (!isAuthorized()) return
        val profile = try {
            userService.getProfile()
        } catch (e: Throwable) {
            logger.error("reloadUserProfile", e)
            return
        }
        settingsInteractor.setSettings(Settings.VISIBLE_OPTIONS, profile.visibleOptions)
        // Both flags are the inverse of isUser, so they are always written together with the same
        // value.
        settingsInteractor.setSettings(Settings.SHOW_REQUESTS, !profile.isUser())
        settingsInteractor.setSettings(Settings.CAN_CLOSE_PASS, !profile.isUser())


        settingsInteractor.setSettings(Settings.USER_PROFILE, profile)

        // AppState is only written on Main; for example, 2 personal plus 3 on-object unread
        // messages publish 5.
        withContext(Dispatchers.Main) {
            AppState.unreadRequestMessagesCount.value = profile.unreadRequestMessagesCount.personalRequests + profile.unreadRequestMessagesCount.onObject
        }
    }

    fun reloadUserProfileAsync() {
        // Fire-and-forget: repeated calls can run concurrently, and the last one to finish wins.
        scope.launch { reloadUserProfile() }
    }

    fun isAuthorized(): Boolean {
        return !TextUtils.isEmpty(token)
    }

    val token: String
        get() = settingsInteractor.getSetting(Settings.TOKEN)
}
