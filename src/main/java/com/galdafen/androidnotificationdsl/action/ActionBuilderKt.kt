/*
 * Lets a caller apply a NotificationCompat.Action.Extender to the wrapped action builder.
 */
@file:JvmName("ActionBuilderKt")

package com.galdafen.androidnotificationdsl.action

import androidx.core.app.NotificationCompat

public fun ActionBuilder.extend(extender: NotificationCompat.Action.Extender) {
    action.extend(extender)
}
