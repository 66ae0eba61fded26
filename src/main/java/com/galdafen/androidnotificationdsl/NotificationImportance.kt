package com.galdafen.androidnotificationdsl

import android.app.NotificationManager

/**
 * The importance of a notification channel, as the int value that [NotificationManager] expects.
 */
public enum class NotificationImportance(public val intValue: Int) {
    NONE(NotificationManager.IMPORTANCE_NONE),
    MIN(NotificationManager.IMPORTANCE_MIN),
    LOW(NotificationManager.IMPORTANCE_LOW),
    DEFAULT(NotificationManager.IMPORTANCE_DEFAULT),
    HIGH(NotificationManager.IMPORTANCE_HIGH),
    MAX(NotificationManager.IMPORTANCE_MAX),
}
