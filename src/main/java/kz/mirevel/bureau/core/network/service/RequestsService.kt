/*
 * Wraps the HTTP calls for requests: listing them, fetching one, reading and posting their
 * messages, and creating pass or free-form requests. Every call goes through the injected Ktor
 * client to a path under the inherited baseUrl. List calls send limit and page as query parameters
 * and return only the page's data list. Write calls post a map as the body and discard the
 * response. The class holds no state besides the client.
 */
package kz.mirevel.bureau.core.network.service

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import java.util.Date
import kz.mirevel.bureau.core.network.model.ApiCabinet
import kz.mirevel.bureau.core.network.model.ApiFullRequest
import kz.mirevel.bureau.core.network.model.ApiObject
import kz.mirevel.bureau.core.network.model.ApiPage
import kz.mirevel.bureau.core.network.model.ApiRequest
import kz.mirevel.bureau.core.network.model.ApiRequestMessage
import kz.mirevel.bureau.core.network.model.PassLifeType
import kz.mirevel.bureau.core.network.model.PassType
import kz.mirevel.bureau.core.network.model.RequestType
import kz.mirevel.bureau.utils.DateUtils

class RequestsService(private val client: HttpClient) : BaseService() {

    /**
     * Decodes the response as a page of messages but returns only its data list, so any other page
     * fields are dropped.
     */
    suspend fun getMessages(requestId: String, limit: Int, page: Int): List<ApiRequestMessage> =
        client.get("${baseUrl}/api/request/$requestId/messages") {
            parameter("limit", limit)
            parameter("page", page)
        }.body<ApiPage<ApiRequestMessage>>().data

    /**
     * The body is a map with the single key "text"; the response is not read.
     */
    suspend fun sendMessage(requestId: String, text: String) {
        client.post("${baseUrl}/api/request/$requestId/messages") {
            setBody(
                mapOf(
                    "text" to text
                )
            )
        }
    }

    /**
     * All the ids go in one call, as a single list under "messageIds".
     */
    suspend fun readMessages(requestId: String, messageIds: List<String>) {
        client.post("${baseUrl}/api/request/$requestId/read-messages") {
            setBody(
                mapOf(
                    "messageIds" to messageIds
                )
            )
        }
    }

    /**
     * Unlike getMessages, the id here sits before the /list segment, so it names an object rather
     * than a request.
     */
    suspend fun getObjectRequests(objectId: String, limit: Int, page: Int): List<ApiRequest> =
        client.get("${baseUrl}/api/request/${objectId}/list") {
            parameter("limit", limit)
            parameter("page", page)
        }.body<ApiPage<ApiRequest>>().data

    suspend fun getMyRequests(limit: Int, page: Int): List<ApiRequest> =
        client.get("${baseUrl}/api/request/my-requests") {
            parameter("limit", limit)
            parameter("page", page)
        }.body<ApiPage<ApiRequest>>().data

    /**
     * Decodes the body straight into ApiFullRequest, with no page wrapper.
     */
    suspend fun getRequest(requestId: String): ApiFullRequest =
        client.get("${baseUrl}/api/request/$requestId").body()

    suspend fun createPassRequest(
        obj: ApiObject,
        cabinet: ApiCabinet,
        plateNumber: String,
        name: String,
        comment: String,
        tags: List<String>,
        start: Date?,
        end: Date?,
        lifeType: PassLifeType,
        passType: PassType,
        userId: String
    ) {
        client.post("${baseUrl}/api/request/create") {
            // The map is mutable so the optional times can be added later; its values mix strings,
            // a list and enums.
            val dataContent = mutableMapOf(
                "name" to name,
                "plateNumber" to plateNumber,
                "comment" to comment,
                "tags" to tags,
                "lifeType" to lifeType,
                "cabinetId" to cabinet.id,
                "passType" to passType
            )
            // A null date leaves its key out rather than sending null. For example, a null start
            // and a set end yield only endTime.
            if (start != null) dataContent += "beginTime" to DateUtils.apiDateTimeFormat.format(start)
            if (end != null) dataContent += "endTime" to DateUtils.apiDateTimeFormat.format(end)
            // The pass fields are nested under "data", while the target object, user and request
            // type sit at the top level.
            setBody(
                mapOf(
                    "data" to dataContent,
                    "toObjectId" to obj.id,
                    "userId" to userId,
                    "type" to RequestType.create_pass
                )
            )
        }
    }

    suspend fun createFreeFormRequest(
        obj: ApiObject,
        topic: String,
        message: String
    ) {
        // Uses the same create endpoint as createPassRequest, told apart by the freeform type; no
        // userId is sent.
        client.post("${baseUrl}/api/request/create") {
            setBody(
                mapOf(
                    "data" to mapOf(
                        "topic" to topic,
                        "message" to message,
                    ),
                    "toObjectId" to obj.id,
                    "type" to RequestType.freeform
                )
            )
        }
    }

}
