/*
 * Backs the chat screen for one request: it pages the request's messages, sends new text and marks
 * messages read in batches. The screen calls readMessage with ids, which collect in a synchronized
 * set. A loop started from init takes a snapshot of the set every SEND_READ_DELAY ms, posts it and
 * then calls userInteractor.reloadUserProfileAsync. On success it removes only that snapshot, so
 * ids added in the meantime stay queued and a failed batch is retried. Paging uses an inner source
 * that reads requestId from this view model and numbers pages from 1.
 */
package kz.mirevel.bureau.screens.requests.chat

import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.paging.cachedIn
import kz.mirevel.bureau.base.BaseViewModel
import kz.mirevel.bureau.core.Constant
import kz.mirevel.bureau.core.interactor.UserInteractor
import kz.mirevel.bureau.core.network.model.ApiRequestMessage
import kz.mirevel.bureau.core.network.service.RequestsService
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory
import java.util.Collections

class RequestChatViewModel(
    private val requestId: String,
    private val requestsService: RequestsService,
    private val userInteractor: UserInteractor,
) : BaseViewModel() {

    /**
     * cachedIn keeps loaded pages for the view model's lifetime, so a new collector reuses them
     * instead of reloading.
     */
    val messages: Flow<PagingData<ApiRequestMessage>> = Pager(
        PagingConfig(pageSize = Constant.PAGE_SIZE)
    ) {
        MessagesSource(
            requestsService
        )
    }
        .flow
        .cachedIn(viewModelScope)

    /**
     * The set is synchronized because readMessage and the loop touch it concurrently, and
     * duplicate ids collapse to one entry.
     */
    private val messagesToRead = Collections.synchronizedSet(mutableSetOf<String>())

    init {
        readMessagesRoutine()
    }

    fun readMessage(id: String) {
        messagesToRead += id
    }

    suspend fun sendMessage(text: String) {
        requestsService.sendMessage(requestId, text)
    }

    suspend fun readMessages(messageIds: List<String>) {
        requestsService.readMessages(requestId, messageIds)
        userInteractor.reloadUserProfileAsync()
    }

    // Periodically sends the collected message ids as read and drops them once the call succeeds.
    private fun readMessagesRoutine() {
        viewModelScope.launch {
            while (true) {
                ensureActive()
                // The loop copies a snapshot so the removal after success cannot drop ids queued
                // during the network call.
                val messages = messagesToRead.toList()
                if (messages.isEmpty()) {
                    delay(SEND_READ_DELAY)
                } else {
                    runCatching {
                        readMessages(messages)
                    }
                        .onSuccess {
                            messagesToRead.removeAll(messages.toSet())
                        }
                        .onFailure { logger.error("read message", it) }
                    delay(SEND_READ_DELAY)
                }
            }
        }
    }

    inner class MessagesSource(
        private val requestsService: RequestsService,
    ) : PagingSource<Int, ApiRequestMessage>() {

        private val logger = LoggerFactory.getLogger(this::class.java.simpleName)

        override fun getRefreshKey(state: PagingState<Int, ApiRequestMessage>): Int? {
            // A null key makes a refresh start from page 1.
            return null
        }

        override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ApiRequestMessage> {
            // Both a null key and 0 map to page 1. For page 3 the result has prevKey 2 and nextKey
            // 4, and an empty page ends forward paging.
            val page = params.key?.takeIf { it != 0 } ?: 1
            return try {
                val messages =
                    requestsService.getMessages(requestId, Constant.PAGE_SIZE, page)
                LoadResult.Page(
                    data = messages,
                    prevKey = page.takeIf { it != 1 }?.minus(1),
                    nextKey = page.plus(1).takeIf { messages.isNotEmpty() }
                )
            } catch (ex: Exception) {
                // Failures become LoadResult.Error, so Paging reports them as a load state instead
                // of throwing.
                logger.error("load", ex)
                LoadResult.Error(ex)
            }
        }
    }

    companion object {
        /**
         * Milliseconds to wait between batches, which is also the polling interval while nothing
         * is queued.
         */
        private const val SEND_READ_DELAY = 500L
    }
}
