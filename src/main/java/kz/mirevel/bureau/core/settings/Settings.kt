/*
 * Names every stored setting as a SettingsKeyValue that pairs a key string with a value. The
 * value's type fixes each entry's generic type: text for tokens, ids and the server, Boolean for
 * the flags, and VisibleOptions, a list of strings or ApiProfile for the rest.
 */
package kz.mirevel.bureau.core.settings

import kz.mirevel.bureau.core.network.model.ApiProfile
import kz.mirevel.bureau.core.network.model.CurrentDevice
import kz.mirevel.bureau.core.network.model.UnreadRequestMessagesCount
import kz.mirevel.bureau.core.network.model.VisibleOptions

/**
 * Список ключей настроек
 */
object Settings {
    val TOKEN = SettingsKeyValue("TOKEN", "")
    val USER_ID = SettingsKeyValue("USER_ID", "")
    val REFRESH_TOKEN = SettingsKeyValue("REFRESH_TOKEN", "")
    val DEFAULT_OBJECT = SettingsKeyValue("DEFAULT_OBJECT", "")
    val PUSH_TOKEN = SettingsKeyValue("PUSH_TOKEN", "")
    val PUSH_TOKEN_SENT = SettingsKeyValue("PUSH_TOKEN_SENT", false)
    val VISIBLE_OPTIONS = SettingsKeyValue(
        key = "VISIBLE_OPTIONS",
        value = VisibleOptions(true)
    )
    /**
     * The type argument is written out because an empty arrayListOf() gives nothing to infer from,
     * and it declares the entry as List<String> rather than ArrayList.
     */
    val LAST_SERVERS = SettingsKeyValue<List<String>>("LAST_SERVERS", arrayListOf())
    val SERVER = SettingsKeyValue("SERVER", "https://api.example/")
    val SHOW_REQUESTS = SettingsKeyValue("SHOW_REQUESTS", false)
    val CAN_CLOSE_PASS = SettingsKeyValue("CAN_CLOSE_PASS", false)
    /**
     * Every text field of this profile is an empty string and both unread counts are zero.
     */
    val USER_PROFILE = SettingsKeyValue(
        key = "USER_PROFILE",
        value = ApiProfile(
            id = "",
            lastName = "",
            firstName = "",
            email = "",
            objectId = "",
            phone = "",
            visibleOptions = VisibleOptions(true),
            currentDevice = CurrentDevice(true),
            unreadRequestMessagesCount = UnreadRequestMessagesCount(0, 0),
            role = ""
        )
    )
}
