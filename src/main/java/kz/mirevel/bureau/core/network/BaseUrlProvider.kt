/*
 * Holds the server base URL for the process: a fixed default until initUrl replaces it with the
 * stored server setting.
 */
package kz.mirevel.bureau.core.network

import kz.mirevel.bureau.core.interactor.SettingsInteractor
import kz.mirevel.bureau.core.settings.Settings

object BaseUrlProvider {
    private var currentUrl: String = BASE_URL
    private const val BASE_URL = "https://api.bureau.example/"

    fun initUrl(settingsInteractor: SettingsInteractor) {
        currentUrl = settingsInteractor.getSetting(Settings.SERVER)
    }

    /**
     * Trailing slashes are stripped, so callers append paths that start with "/".
     */
    val url: String
        get() = currentUrl.trimEnd('/')


    fun getImageUrl(fileName: String): String {
        return "$url/api/file/$fileName"
    }
}
