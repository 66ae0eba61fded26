/*
 * Collects RemoteInputs onto a wrapped action builder. Callers can pass a finished RemoteInput, or
 * give a result key and a RemoteInputBuilder block that configures a new RemoteInput.Builder
 * before it is built and added.
 */
package com.galdafen.androidnotificationdsl.action

import androidx.core.app.NotificationCompat
import androidx.core.app.RemoteInput
import com.galdafen.androidnotificationdsl.Container
import com.galdafen.androidnotificationdsl.remoteinput.RemoteInputBuilder

@RemoteInputMarker
@JvmInline
public value class RemoteInputs(
    private val action: NotificationCompat.Action.Builder
) : Container<RemoteInput> {

    override fun plusAssign(item: RemoteInput) {
        remoteInput(item)
    }

    /**
     * Add a [remoteInput][RemoteInput].
     */
    public fun remoteInput(remoteInput: RemoteInput) {
        action.addRemoteInput(remoteInput)
    }

    /**
     * Builds a [RemoteInput] for [resultKey], configured by [body], and adds it.
     */
    public fun remoteInput(
        resultKey: String,
        body: RemoteInputBuilder.() -> Unit
    ) {
        // body runs on the builder before build(), so its settings are applied to the RemoteInput
        // that gets added.
        val remoteInput: RemoteInput =
            RemoteInput.Builder(resultKey).also { RemoteInputBuilder(it).body() }.build()
        action.addRemoteInput(remoteInput)
    }
}
