/*
 * Adds notification actions to a wrapped NotificationCompat.Builder. Each overload either takes a
 * finished Action or builds one from title, intent and icon, with an optional ActionBuilder block.
 * All of them end in the visible-flag overloads. Those add a visible action directly, or an
 * invisible one only where NotificationUtils reports support.
 */
package com.galdafen.androidnotificationdsl.action

import android.app.PendingIntent
import androidx.core.app.NotificationCompat
import androidx.core.graphics.drawable.IconCompat
import com.galdafen.androidnotificationdsl.Container
import com.galdafen.androidnotificationdsl.internal.NotificationUtils

@NotificationActionsMarker
@JvmInline
public value class Actions(
    private val builder: NotificationCompat.Builder
) : Container<NotificationCompat.Action> {

    /**
     * The += operator always adds the item as a visible action.
     */
    override fun plusAssign(item: NotificationCompat.Action) {
        action(item, visible = true)
    }

    public fun action(
        title: CharSequence?,
        intent: PendingIntent?,
        icon: IconCompat? = null,
        visible: Boolean = true
    ) {
        // The builder is created inside the lambda, so it is only built if the action will
        // actually be added.
        action(visible) {
            NotificationCompat.Action.Builder(
                icon,
                title,
                intent
            )
        }
    }

    public fun action(
        title: CharSequence?,
        intent: PendingIntent?,
        icon: Int,
        visible: Boolean = true,
    ) {
        action(visible) { NotificationCompat.Action.Builder(icon, title, intent) }
    }

    public inline fun action(
        title: CharSequence?,
        intent: PendingIntent?,
        icon: IconCompat? = null,
        visible: Boolean = true,
        crossinline body: ActionBuilder.() -> Unit
    ) {
        // body must be crossinline because it runs inside the lambda passed on, not here. It runs
        // only when that lambda is invoked, so a hidden action on an unsupported platform never
        // runs its configuration.
        action(visible) {
            NotificationCompat.Action.Builder(
                icon,
                title,
                intent
            ).also { actionBuilder ->
                ActionBuilder(actionBuilder).body()
            }
        }
    }

    public inline fun action(
        title: CharSequence?,
        intent: PendingIntent?,
        icon: Int,
        visible: Boolean = true,
        crossinline body: ActionBuilder.() -> Unit
    ) {
        action(visible) {
            NotificationCompat.Action.Builder(
                icon,
                title,
                intent
            ).also { actionBuilder ->
                ActionBuilder(actionBuilder).body()
            }
        }
    }

    /**
     * Add an [action][NotificationCompat.Action].
     */
    public fun action(
        action: NotificationCompat.Action,
        visible: Boolean = true
    ) {
        // If visible is false and invisible actions are unsupported, neither branch matches and
        // the action is quietly dropped.
        when {
            visible -> builder.addAction(action)
            NotificationUtils.isInvisibleActionsSupported() -> builder.addInvisibleAction(action)
        }
    }

    /**
     * Constructs an Action from given params and 'addAction' to [NotificationCompat.Builder].
     */
    public fun action(
        visible: Boolean = true,
        action: () -> NotificationCompat.Action.Builder,
    ) {
        // The factory is called at most once, and only inside the matching branch. With
        // visible=false and no invisible-action support, it is never called.
        when {
            visible -> builder.addAction(action().build())
            NotificationUtils.isInvisibleActionsSupported() -> builder.addInvisibleAction(action().build())
        }
    }
}
