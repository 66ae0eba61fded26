/*
 * Fetches objects and cabinets from an HTTP API with GET requests through the Ktor client, with
 * each path appended to baseUrl from BaseService. The list calls unwrap the data field of an
 * ApiPage envelope, while getObject decodes a bare ApiObject. The calls share no state and can run
 * in any order.
 */
package kz.mirevel.bureau.core.network.service

import com.fasterxml.jackson.databind.ObjectMapper
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.request
import io.ktor.http.HttpMethod
import kz.mirevel.bureau.core.network.model.ApiCabinet
import kz.mirevel.bureau.core.network.model.ApiObject
import kz.mirevel.bureau.core.network.model.ApiPage

class ObjectsService(
    private val client: HttpClient,
    private val objectMapper: ObjectMapper
) : BaseService() {

    suspend fun getObjects(): List<ApiObject> =
        client
            .request("$baseUrl/api/object") {
                // Page 1 with limit Int.MAX_VALUE asks for the whole set in one response, and
                // later pages are never requested.
                parameter("limit", Int.MAX_VALUE)
                parameter("page", 1)
                method = HttpMethod.Get
            }
            .body<ApiPage<ApiObject>>()
            .data

    suspend fun getCabinets(): List<ApiCabinet> =
        client
            .request("$baseUrl/api/cabinet") {
                parameter("limit", Int.MAX_VALUE)
                parameter("page", 1)
                method = HttpMethod.Get
            }
            .body<ApiPage<ApiCabinet>>()
            .data

    suspend fun getCabinets(objectId: String): List<ApiCabinet> =
        client
            .request("$baseUrl/api/cabinet") {
                parameter("limit", Int.MAX_VALUE)
                parameter("page", 1)
                // Jackson turns the map into a JSON string sent as one query value, so objectId
                // "42" gives filter={"objectId":"42"}.
                parameter("filter", objectMapper.writeValueAsString(mapOf("objectId" to objectId)))
                method = HttpMethod.Get
            }
            .body<ApiPage<ApiCabinet>>()
            .data

    /**
     * The id is inserted into the path as given.
     */
    suspend fun getObject(id: String): ApiObject {
        return client.request("$baseUrl/api/object/$id") {
            method = HttpMethod.Get
        }.body()
    }

    suspend fun getAvailableObjects(): List<ApiObject> =
        client
            .request("$baseUrl/api/object/available") {
                parameter("limit", Int.MAX_VALUE)
                parameter("page", 1)
                method = HttpMethod.Get
            }
            .body<ApiPage<ApiObject>>()
            .data
}
