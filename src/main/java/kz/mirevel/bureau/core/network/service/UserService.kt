/*
 * Exposes the backend's user, registration, password-recovery, file-upload and directory endpoints
 * as suspend functions over one Ktor HttpClient. Each URL is built from baseUrl inherited from
 * BaseService. Request bodies are plain Kotlin maps passed to setBody, so how they are serialized
 * depends on how the injected client is configured, and typed responses are read with body().
 * Several flows reuse one URL and differ only in which keys the body carries. List calls fetch one
 * oversized page and return only its data.
 */
package kz.mirevel.bureau.core.network.service

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.submitFormWithBinaryData
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import kz.mirevel.bureau.core.network.model.ApiEmployee
import kz.mirevel.bureau.core.network.model.ApiFile
import kz.mirevel.bureau.core.network.model.ApiId
import kz.mirevel.bureau.core.network.model.ApiMessage
import kz.mirevel.bureau.core.network.model.ApiPage
import kz.mirevel.bureau.core.network.model.ApiProfile
import kz.mirevel.bureau.core.network.model.ApiRegistrationState
import kz.mirevel.bureau.core.network.model.ApiUser
import kz.mirevel.bureau.core.network.model.ApiVehicle
import kz.mirevel.bureau.core.network.model.AuthModelApi
import kz.mirevel.bureau.core.network.model.BaseModel
import kz.mirevel.bureau.core.network.model.RegistrationStateEnum
import kz.mirevel.bureau.utils.AndroidUtils
import java.io.File

/**
 * Keeps no state beyond the injected client and mapper, so calls don't depend on each other inside
 * this class; objectMapper is used only to encode the filter query parameter.
 */
class UserService(
    private val client: HttpClient,
    private val objectMapper: ObjectMapper
) : BaseService() {

    /**
     * Reads the whole file at the given path into memory before sending, so a missing path fails
     * with an IOException before any request is made.
     */
    suspend fun uploadPdf(file: String): ApiFile = client.submitFormWithBinaryData(
        "${baseUrl}/api/file/upload-id-card",
        formData {
            append("file", File(file).readBytes(), Headers.build {
                // The name is the current time in milliseconds plus .pdf, so a time of 1234 gives
                // 1234.pdf, and two uploads in the same millisecond carry the same name.
                append(HttpHeaders.ContentDisposition, "filename=${System.currentTimeMillis()}.pdf")
                append(HttpHeaders.ContentType, "application/pdf")
            })
        }
    ).body()

    /**
     * Same multipart shape as uploadPdf under the part name "file", but the content type is always
     * image/jpeg whatever bytes the file holds.
     */
    suspend fun uploadImage(file: String): ApiFile = client.submitFormWithBinaryData(
        "${baseUrl}/api/file/upload-image",
        formData {
            append("file", File(file).readBytes(), Headers.build {
                append(HttpHeaders.ContentDisposition, "filename=${System.currentTimeMillis()}.jpg")
                append(HttpHeaders.ContentType, "image/jpeg")
            })
        }
    ).body()

    suspend fun auth(
        username: String,
        pass: String
    ): AuthModelApi = client.post("${baseUrl}/api/user/device/authorize") {
        // The username argument is sent under the key "phone", and a nested device map adds the
        // fixed platform and the name from AndroidUtils.
        setBody(mapOf(
            "phone" to username,
            "password" to pass,
            "device" to mapOf(
                "platform" to "android",
                "name" to AndroidUtils.getDeviceName()
            )
        ))
    }.body()

    /**
     * Calls the expired-token endpoint and parses the reply as ApiMessage, so callers see whatever
     * the client does with that status.
     */
    suspend fun emulate401(): ApiMessage = client.get("${baseUrl}/api/user/emulate-expired-token").body()

    suspend fun setNotificationSettings(
        allowNotifications: Boolean
    ) {
        // The response is discarded, so this returns Unit and only a thrown exception signals
        // failure.
        client.put("${baseUrl}/api/user/notification-settings") {
            setBody(mapOf(
                "allowNotifications" to allowNotifications
            ))
        }
    }

    suspend fun sendFirebaseToken(
        token: String
    ) {
        // Sends the push token under the key "notifyId"; like setNotificationSettings, the reply
        // is ignored.
        client.put("${baseUrl}/api/user/register-notifications") {
            setBody(mapOf(
                "notifyId" to token
            ))
        }
    }

    suspend fun refreshToken(
        userId: String,
        refreshToken: String
    ): AuthModelApi = client.post("${baseUrl}/api/user/device/refresh-token") {
        // Exchanges the stored refresh token for a new AuthModelApi, keyed by userId and
        // refreshToken.
        setBody(mapOf(
            "userId" to userId,
            "refreshToken" to refreshToken
        ))
    }.body()

    suspend fun requestRegisterSmsCode(
        phone: String
    ): ApiMessage = client.post("${baseUrl}/api/user/auth/registration-token/sms") {
        // Sends only the phone; submitRegisterSmsCode posts to this same URL and adds a code, so
        // the server tells the two steps apart by the body.
        setBody(mapOf("phone" to phone))
    }.body()

    suspend fun submitRegisterSmsCode(
        phone: String,
        code: String
    ): ApiId = client.post("${baseUrl}/api/user/auth/registration-token/sms") {
        // Adding "code" to the same body as the request step makes the server answer with an ApiId
        // instead of a message.
        setBody(mapOf("phone" to phone, "code" to code))
    }.body()

    suspend fun submitRegisterPassword(
        phone: String,
        password: String
    ): ApiId = client.post("${baseUrl}/api/user/auth/registration-token/password") {
        setBody(mapOf("phone" to phone, "password" to password))
    }.body()

    suspend fun finishRegistration(
        id: String,
        password: String,
        personalData: Map<String, Any>,
        email: String
    ) {
        client.post("${baseUrl}/api/user/auth/finish-registration") {
            // The single password fills both newPassword and repeatPassword, so the two always
            // match.
            setBody(mapOf(
                "id" to id,
                "newPassword" to password,
                "repeatPassword" to password,
                "personalData" to personalData
            ))
        }
    }

    suspend fun registerBySms(
        phone: String,
        code: String,
        lastName: String,
        firstName: String,
        email: String,
        password: String
    ) {
        client.post("${baseUrl}/api/user/register-by-sms") {
            // The personal fields are nested under "user" rather than sent at the top level beside
            // phone and code.
            setBody(mapOf(
                "phone" to phone,
                "code" to code,
                "user" to mapOf(
                    "lastName" to lastName,
                    "firstName" to firstName,
                    "email" to email,
                    "password" to password
                )
            ))
        }
    }

    suspend fun requestRecoverSmsCode(
        phone: String
    ): ApiMessage = client.post("${baseUrl}/api/user/restore-password") {
        // Recovery goes through one URL in three steps: phone alone, then phone and code, then
        // phone, code and password in restorePassword.
        setBody(mapOf("phone" to phone))
    }.body()

    suspend fun submitRecoverSmsCode(
        phone: String,
        code: String
    ): ApiMessage = client.post("${baseUrl}/api/user/restore-password") {
        setBody(mapOf("phone" to phone, "code" to code))
    }.body()

    suspend fun restorePassword(
        phone: String,
        code: String,
        password: String
    ) {
        client.post("${baseUrl}/api/user/restore-password") {
            setBody(mapOf("phone" to phone, "code" to code, "password" to password))
        }
    }

    suspend fun getProfile(): ApiProfile = client.get("${baseUrl}/api/user/me").body()

    suspend fun saveProfile(
        id: String,
        lastName: String,
        firstName: String,
        phone: String
    ) {
        // The body carries the id alongside the editable fields, and the reply is ignored.
        client.patch("${baseUrl}/api/profile/") {
            setBody(mapOf(
                "id" to id,
                "lastName" to lastName,
                "firstName" to firstName,
                "phone" to phone
            ))
        }
    }

    suspend fun checkLogin(
        phone: String
    ): RegistrationStateEnum = client.post("${baseUrl}/api/user/auth/check-login") {
        // Only the state enum is unwrapped from the ApiRegistrationState response.
        setBody(mapOf("phone" to phone))
    }.body<ApiRegistrationState>().state

    suspend fun getUsers(): List<ApiUser> {
        val result = client.get("${baseUrl}/api/user/list") {
            // A limit of Int.MAX_VALUE with page 1 asks for every record in a single page, and the
            // paging metadata is dropped when data is returned.
            parameter("limit", Int.MAX_VALUE)
            parameter("page", 1)
        }.body<ApiPage<ApiUser>>()
        return result.data
    }

    @Throws(JsonProcessingException::class)
    suspend fun getEmployees(objectId: String): List<ApiEmployee> {
        val result = client.get("${baseUrl}/api/user/employees") {
            parameter("limit", Int.MAX_VALUE)
            parameter("page", 1)
            // The filter is a JSON string: objectId "7" becomes {"objectId":"7"} before parameter
            // URL-encodes it; writeValueAsString is what can raise the declared
            // JsonProcessingException.
            parameter("filter", objectMapper.writeValueAsString(mapOf("objectId" to objectId)))
        }.body<ApiPage<ApiEmployee>>()
        return result.data
    }

    @Throws(JsonProcessingException::class)
    suspend fun getVehicles(objectId: String): List<ApiVehicle> {
        val result = client.get("${baseUrl}/api/vehicle") {
            parameter("limit", Int.MAX_VALUE)
            parameter("page", 1)
            // This uses the same JSON filter form as getEmployees, scoping vehicles to one
            // objectId.
            parameter("filter", objectMapper.writeValueAsString(mapOf("objectId" to objectId)))
        }.body<ApiPage<ApiVehicle>>()
        return result.data
    }

    suspend fun getEmployee(id: String): ApiEmployee =
        client.get("${baseUrl}/api/user/employees/view/$id").body()

    /**
     * Reads the plain user endpoint but parses the reply as ApiEmployee, the same type getEmployee
     * returns.
     */
    suspend fun getUser(id: String): ApiEmployee =
        client.get("${baseUrl}/api/user/$id").body()

    suspend fun getVehicle(id: String): ApiVehicle =
        client.get("${baseUrl}/api/vehicle/$id").body()

    private data class RegisterUserResponse(
        val user: RegisterUser
    ) : BaseModel()

    private data class RegisterUser(
        val phone: String
    ) : BaseModel()
}
