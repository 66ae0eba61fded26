package com.galdafen.androidnotificationdsl.remoteinput

import androidx.core.app.RemoteInput
import com.galdafen.androidnotificationdsl.action.RemoteInputMarker

/**
 * The receiver of a remote input's configuration block. It wraps the [RemoteInput.Builder] that is
 * built once the block returns.
 */
@RemoteInputMarker
public class RemoteInputBuilder(
    internal val remoteInput: RemoteInput.Builder
)
