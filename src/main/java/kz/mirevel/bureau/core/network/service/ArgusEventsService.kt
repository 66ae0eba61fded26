/*
 * Wraps the access-device event endpoints on a shared HttpClient, building each URL from the base
 * URL that BaseService reads on every access. Events are read as a paged list or one at a time by
 * id. addData posts a multipart form with the event id, a description and photos taken from local
 * file paths, then deletes those files.
 */
package kz.mirevel.bureau.core.network.service

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.submitFormWithBinaryData
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import kz.mirevel.bureau.core.network.model.ApiArgusEvent
import kz.mirevel.bureau.core.network.model.ApiPage
import java.io.File

class ArgusEventsService(
    private val client: HttpClient,
) : BaseService() {
    /**
     * Only the page's data list is returned, so any paging metadata is dropped.
     */
    suspend fun getEvents(limit: Int, page: Int): List<ApiArgusEvent> {
        val response: ApiPage<ApiArgusEvent> = client.get("$baseUrl/api/access-device/events"){
            parameter("limit", limit)
            parameter("page", page)
        }.body()
        return response.data
    }

    suspend fun getEvent(id: String): ApiArgusEvent {
        return client.get("$baseUrl/api/access-device/events/$id").body()
    }

    suspend fun addData(id: String, comment: String, photos: List<String>) {
        // Paths become File objects once, so the same objects are uploaded and then deleted.
        val files = photos.map { File(it) }
        // If this call throws, the deletion below never runs and the files stay on disk.
        client.submitFormWithBinaryData(
            url = "$baseUrl/api/access-device/events/data",
            formData = formData {
                append("accessDeviceEventId", id)
                append("description", comment)
                // Each photo is a separate part under the same key, with its whole contents read
                // into memory.
                for (file in files) {
                    append(
                        key = "files",
                        value = file.readBytes(),
                        headers = Headers.build {
                            append(HttpHeaders.ContentDisposition, "filename=${file.name}")
                            // Every part is labelled as JPEG, whatever the file holds.
                            append(HttpHeaders.ContentType, "image/jpeg")
                        }
                    )
                }
            }
        )
        // Uploaded photos are local temporary files
        files.forEach { it.delete() }
    }
}
