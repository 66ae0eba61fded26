package kz.mirevel.bureau.core.interactor

import android.content.SharedPreferences
import com.fasterxml.jackson.databind.ObjectMapper
import kz.mirevel.bureau.core.settings.Settings
import kz.mirevel.bureau.core.settings.SettingsKeyValue

/**
 * Settings kept in SharedPreferences, each value as Jackson JSON under its key and read back as
 * the type of the key's default value.
 */
open class SettingsInteractor(
    private val sharedPreferences: SharedPreferences,
    private val objectMapper: ObjectMapper
) : BaseInteractor() {

    @Suppress("UNCHECKED_CAST")
    fun <V> getSetting(key: SettingsKeyValue<V>): V {
        val json = sharedPreferences.getString(key.key, null) ?: return key.value
        val default = key.value ?: return objectMapper.readValue(json, Any::class.java) as V
        return try {
            objectMapper.readValue(json, default!!::class.java) as V
        } catch (e: Exception) {
            logger.error("getSetting ${key.key}", e)
            key.value
        }
    }

    open fun <V> setSettings(key: SettingsKeyValue<V>, value: V) {
        sharedPreferences.edit().putString(key.key, objectMapper.writeValueAsString(value)).apply()
    }

    open fun clearAll() {
        sharedPreferences.edit().clear().apply()
    }

    /**
     * The logout path: the server, the recent servers and the push token stay.
     */
    open fun clearWithExclude() {
        val kept = listOf(Settings.SERVER, Settings.LAST_SERVERS, Settings.PUSH_TOKEN).map { it.key }
        sharedPreferences.edit().apply {
            sharedPreferences.all.keys.filter { it !in kept }.forEach { remove(it) }
        }.apply()
    }
}
