/*
 * Maps each semantic meaning of a notification action to its NotificationCompat.Action int
 * constant, read through intValue; because the enum carries ExperimentalAndroidNotificationDsl,
 * every use of it needs an explicit opt-in.
 */
package com.galdafen.androidnotificationdsl.action

import androidx.core.app.NotificationCompat

/**
 * What an action means, so the system can offer it in other places. [intValue] is the matching
 * `NotificationCompat.Action.SEMANTIC_ACTION_*` constant.
 */
@ExperimentalAndroidNotificationDsl
public enum class SemanticAction(public val intValue: Int) {
    /**
     * NONE maps to SEMANTIC_ACTION_NONE, which marks an action that declares no particular
     * meaning.
     */
    NONE(NotificationCompat.Action.SEMANTIC_ACTION_NONE),
    REPLY(NotificationCompat.Action.SEMANTIC_ACTION_REPLY),
    MARK_AS_READ(NotificationCompat.Action.SEMANTIC_ACTION_MARK_AS_READ),
    MARK_AS_UNREAD(NotificationCompat.Action.SEMANTIC_ACTION_MARK_AS_UNREAD),
    DELETE(NotificationCompat.Action.SEMANTIC_ACTION_DELETE),
    ARCHIVE(NotificationCompat.Action.SEMANTIC_ACTION_ARCHIVE),
    MUTE(NotificationCompat.Action.SEMANTIC_ACTION_MUTE),
    UNMUTE(NotificationCompat.Action.SEMANTIC_ACTION_UNMUTE),
    THUMBS_UP(NotificationCompat.Action.SEMANTIC_ACTION_THUMBS_UP),
    THUMBS_DOWN(NotificationCompat.Action.SEMANTIC_ACTION_THUMBS_DOWN),
    /**
     * Each entry is tied to its constant only through intValue, so pass intValue to the platform
     * rather than ordinal.
     */
    CALL(NotificationCompat.Action.SEMANTIC_ACTION_CALL),
}
