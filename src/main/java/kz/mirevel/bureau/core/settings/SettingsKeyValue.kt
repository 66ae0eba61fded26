package kz.mirevel.bureau.core.settings

/**
 * Модель ключ-значение настройки
 */
class SettingsKeyValue<VALUE>(
    val key: String,
    val value: VALUE
)
