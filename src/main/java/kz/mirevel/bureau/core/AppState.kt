/*
 * A single process-wide Compose state that holds the unread request message count.
 */
package kz.mirevel.bureau.core

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object AppState {
    val unreadRequestMessagesCount: MutableState<Int> = mutableStateOf(0)
}
