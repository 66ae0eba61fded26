/*
 * Ends a session by clearing the settings that are not excluded, dropping the bearer token cached
 * in the HTTP client, and then signalling observers once.
 */
package kz.mirevel.bureau.core.interactor

import android.content.Context

import io.ktor.client.HttpClient
import io.ktor.client.plugins.auth.Auth
import io.ktor.client.plugins.auth.providers.BearerAuthProvider
import io.ktor.client.plugins.plugin

import kz.mirevel.bureau.base.SingleLiveEvent

class Unauthorizer(private val context: Context, private val settingsInteractor: SettingsInteractor) {

    public val logoutEvent = SingleLiveEvent<Any>()

    fun logout(client: HttpClient) {
        settingsInteractor.clearWithExclude()

        // If no bearer provider is registered, clearing the token is skipped.
        val bearer = client.plugin(Auth).providers.filterIsInstance<BearerAuthProvider>().firstOrNull()

        bearer?.clearToken()

        logoutEvent.postValue(Unit)
    }
}
