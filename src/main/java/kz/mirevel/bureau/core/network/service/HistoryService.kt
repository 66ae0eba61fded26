/*
 * Fetches pass history page by page from the server and returns only the events on the requested
 * page.
 */
package kz.mirevel.bureau.core.network.service

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import kz.mirevel.bureau.core.network.model.ApiPage
import kz.mirevel.bureau.core.network.model.PassEvent

class HistoryService(
    private val client: HttpClient,
) : BaseService() {
    /**
     * limit and page go out as query parameters, and the page wrapper is reduced to its data list.
     */
    suspend fun getHistory(limit: Int, page: Int): List<PassEvent> {
        val response: ApiPage<PassEvent> = client.get("$baseUrl/api/history"){
            parameter("limit", limit)
            parameter("page", page)
        }.body()
        return response.data
    }
}
