/*
 * Invokes the supplied send action once, ignoring its returned Result.
 */
package kz.mirevel.bureau.screens.requests.chat

import kotlin.Result

internal suspend fun runSendMessageAction(
    sendMessageAction: suspend () -> Result<Unit>
) {
    sendMessageAction()
}
