/*
 * Global queue of snackbar messages. The add methods append to a synchronized list, and readers
 * get that same list through messages.
 */
package kz.mirevel.bureau.core

import java.util.Collections

object SnackbarMessenger {

    private val messageList = Collections.synchronizedList(mutableListOf<SnackbarMessage>())

    /**
     * Returns the live list, not a copy, so iterating over it needs a synchronized block on the
     * list.
     */
    val messages: MutableList<SnackbarMessage>
        get() {
            return messageList
        }

    fun addSuccess(message: String) {
        messageList.add(SnackbarMessage.Success(message))
    }

    fun addError(message: String) {
        messageList.add(SnackbarMessage.Error(message))
    }

    sealed class SnackbarMessage {
        data class Success(val message: String) : SnackbarMessage()
        data class Error(val message: String) : SnackbarMessage()
    }
}
