/*
 * Lets a Bundle be merged into an action builder's extras, either by calling extras or with the +=
 * operator.
 */
package com.galdafen.androidnotificationdsl.action

import android.os.Bundle
import androidx.core.app.NotificationCompat
import com.galdafen.androidnotificationdsl.Container

public class Extras(
    private val action: NotificationCompat.Action.Builder
) : Container<Bundle> {

    /**
     * += delegates to extras, so both paths call addExtras on the same builder.
     */
    override fun plusAssign(item: Bundle) {
        extras(item)
    }

    /**
     * Adds [item] to the extras of the [NotificationCompat.Action.Builder].
     */
    public fun extras(item: Bundle) {
        action.addExtras(item)
    }
}
