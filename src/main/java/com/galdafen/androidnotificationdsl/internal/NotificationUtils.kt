package com.galdafen.androidnotificationdsl.internal

import android.os.Build

internal object NotificationUtils {

    /**
     * Invisible actions are supported from API 20 (Android 4.4W).
     */
    fun isInvisibleActionsSupported(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH
}
