/*
 * Adds observable settings on top of SettingsInteractor. Each key gets one lazily created shared
 * flow, kept in a map. Writes are stored by the parent and then emitted, and both clear operations
 * refill each flow with whatever value the parent still holds.
 */
package kz.mirevel.bureau.core.interactor

import android.content.SharedPreferences
import com.fasterxml.jackson.databind.ObjectMapper
import kotlinx.coroutines.flow.MutableSharedFlow
import kz.mirevel.bureau.core.settings.SettingsKeyValue

class FlowSettingsInteractor(
    sharedPreferences: SharedPreferences,
    objectMapper: ObjectMapper
) : SettingsInteractor(sharedPreferences, objectMapper) {

    private val map = HashMap<SettingsKeyValue<*>, MutableSharedFlow<Any?>>()

    @Suppress("UNCHECKED_CAST")
    override fun <VALUE> setSettings(key: SettingsKeyValue<VALUE>, value: VALUE) {
        map.getOrPut(key) {
            // A replay of one hands the latest value to each new collector.
            MutableSharedFlow<Any?>(1, 1)
        }.also {
            super.setSettings(key, value)
        }.tryEmit(value)
    }

    // A new flow starts with the currently stored value
    @Suppress("UNCHECKED_CAST")
    fun <VALUE> listener(key: SettingsKeyValue<VALUE>): MutableSharedFlow<VALUE> =
        map.getOrPut(key) {
            MutableSharedFlow<Any?>(1, 1).also {
                it.tryEmit(getSetting(key))
            }
        } as MutableSharedFlow<VALUE>


    override fun clearAll() {
        logger.debug("clearAll")
        super.clearAll()
        // The replay is emptied first, so a key left null after the clear replays nothing instead
        // of its old value.
        map.values.forEach { it.resetReplayCache() }
        map.forEach {
            val value = getSetting(it.key)
            if (value != null)
                it.value.tryEmit(value)
        }

    }

    override fun clearWithExclude() {
        logger.debug("clearWithExclude")
        super.clearWithExclude()
        map.values.forEach { it.resetReplayCache() }
        map.forEach {
            val value = getSetting(it.key)
            if (value != null)
                it.value.tryEmit(value)
        }
    }
}
