/*
 * Refreshes only the visible-options setting from the current-user endpoint. Each call runs a
 * delayed request on the class's own IO scope. A failure is logged and leaves the stored value
 * unchanged.
 */
package kz.mirevel.bureau.core.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kz.mirevel.bureau.core.interactor.SettingsInteractor
import kz.mirevel.bureau.core.network.model.ApiProfile
import kz.mirevel.bureau.core.settings.Settings
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class VisibleOptionsReloader(private val settingsInteractor: SettingsInteractor) {
    private val logger: Logger = LoggerFactory.getLogger(javaClass.simpleName)
    /**
     * SupervisorJob keeps one failing reload from cancelling the others.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    fun reload(client: HttpClient) {

        scope.launch {
            // Waits 5000 ms first; overlapping calls are not merged.
            delay(5000)
            val profile = try {
                // The URL is read at request time, so a prior initUrl applies.
                client.get(BaseUrlProvider.url + "/api/user/me").body<ApiProfile>()
            } catch (e: Throwable) {
                logger.error("reload", e)
                return@launch
            }
            settingsInteractor.setSettings(Settings.VISIBLE_OPTIONS, profile.visibleOptions)
        }
    }
}
