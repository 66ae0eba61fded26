/*
 * Exposes a NotificationCompat.Action.Builder to the DSL. Extras and remote inputs write to the
 * same builder, and each property forwards its value only when assigned. Reading a property
 * returns the last assigned value, or its default if none was set, not whatever the builder holds.
 */
package com.galdafen.androidnotificationdsl.action

import androidx.core.app.NotificationCompat

@NotificationActionMarker
public class ActionBuilder(
    internal val action: NotificationCompat.Action.Builder
) {

    public val extras: Extras = Extras(action)

    public val remoteInputs: RemoteInputs = RemoteInputs(action)

    public inline fun remoteInputs(body: RemoteInputs.() -> Unit) {
        remoteInputs.body()
    }

    public var allowGeneratedReplies: Boolean = true
        set(value) {
            field = value
            action.setAllowGeneratedReplies(value)
        }

    @OptIn(ExperimentalAndroidNotificationDsl::class)
    public var semanticAction: SemanticAction = SemanticAction.NONE
        set(value) {
            field = value
            action.setSemanticAction(value.intValue)
        }

    public var contextual: Boolean = false
        set(value) {
            field = value
            action.setContextual(value)
        }

    public var showsUserInterface: Boolean = true
        set(value) {
            field = value
            action.setShowsUserInterface(value)
        }

}
