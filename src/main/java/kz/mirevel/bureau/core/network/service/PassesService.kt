/*
 * Sends pass requests to the server over a Ktor HttpClient and turns the replies into pass models
 * for the app, along with trusted-person, address and tenant data. Creating and editing a pass
 * share one body builder, and creating a trusted person has its own builder. Each pass read
 * decides what kind of guest the pass is for from its plate number. A pass with a plate gets a
 * vehicle lookup, and a pass without one gets a user lookup through UserService. No state is kept
 * between calls, and the user cache in the list reads lasts for one call only.
 */
package kz.mirevel.bureau.core.network.service

import com.fasterxml.jackson.core.JsonProcessingException
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import java.util.Date
import kz.mirevel.bureau.core.network.model.ApiAddressFull
import kz.mirevel.bureau.core.network.model.ApiBody
import kz.mirevel.bureau.core.network.model.ApiCollection
import kz.mirevel.bureau.core.network.model.ApiEmployee
import kz.mirevel.bureau.core.network.model.ApiFullPass
import kz.mirevel.bureau.core.network.model.ApiPage
import kz.mirevel.bureau.core.network.model.ApiPass
import kz.mirevel.bureau.core.network.model.ApiTenantFull
import kz.mirevel.bureau.core.network.model.ApiTrustedPerson
import kz.mirevel.bureau.core.network.model.FullPass
import kz.mirevel.bureau.core.network.model.GuestInfo
import kz.mirevel.bureau.core.network.model.GuestType
import kz.mirevel.bureau.core.network.model.Pass
import kz.mirevel.bureau.core.network.model.PassLifeType
import kz.mirevel.bureau.core.network.model.PassType
import kz.mirevel.bureau.core.network.model.toUiSelectedUser
import kz.mirevel.bureau.ui.UISelectedUser
import kz.mirevel.bureau.utils.DateUtils

/**
 * Paths are built on baseUrl from BaseService, and every guest lookup goes through the injected
 * UserService.
 */
class PassesService(
    private val client: HttpClient,
    private val userService: UserService
) : BaseService() {

    /**
     * Both createPass and editPass use this map, so a field added here goes to both endpoints.
     */
    private fun createPassBody(
        userId: String,
        objectId: String,
        cabinetId: String,
        name: String,
        comment: String,
        tags: List<String>,
        beginTime: Date?,
        endTime: Date?,
        lifeType: PassLifeType,
        passType: PassType,
        plateNumber: String
    ) = mutableMapOf<String, Any>().apply {
        put("userId", userId)
        put("objectId", objectId)
        put("cabinetId", cabinetId)
        put("name", name)
        put("comment", comment)
        put("tags", tags)
        put("lifeType", lifeType)
        put("passType", passType)
        // This is always an empty list, so neither creating nor editing a pass ever sends
        // checkpoints.
        put("passedCheckpoints", emptyList<Any>())
        put("plateNumber", plateNumber)
        // A null date is left out of the map, because the map's values are typed Any and cannot
        // hold null.
        beginTime?.let { put("beginTime", DateUtils.apiDateTimeFormat.format(it)) }
        endTime?.let { put("endTime", DateUtils.apiDateTimeFormat.format(it)) }
    }

    /**
     * The response is not read, so the caller gets no id or pass back from the server.
     */
    suspend fun createPass(
        userId: String,
        objectId: String,
        cabinetId: String,
        name: String,
        comment: String,
        tags: List<String>,
        beginTime: Date?,
        endTime: Date?,
        lifeType: PassLifeType,
        passType: PassType,
        plateNumber: String
    ) {
        client.post("$baseUrl/api/pass/") {
            setBody(createPassBody(userId, objectId, cabinetId, name, comment, tags, beginTime, endTime, lifeType, passType, plateNumber))
        }
    }

    /**
     * The PUT sends the same complete body as create, so every field must be given again, not just
     * the changed ones.
     */
    suspend fun editPass(
        id: String,
        userId: String,
        objectId: String,
        cabinetId: String,
        name: String,
        comment: String,
        tags: List<String>,
        beginTime: Date?,
        endTime: Date?,
        lifeType: PassLifeType,
        passType: PassType,
        plateNumber: String
    ) {
        client.put("$baseUrl/api/pass/$id") {
            setBody(createPassBody(userId, objectId, cabinetId, name, comment, tags, beginTime, endTime, lifeType, passType, plateNumber))
        }
    }

    /**
     * Reads one page and resolves each pass's guest in order. For example, a page with three human
     * passes, two of them for the same other user, makes one getProfile call and two getUser
     * calls.
     */
    @Throws(JsonProcessingException::class)
    suspend fun getAllPasses(limit: Int, page: Int): List<Pass> {
        val response = client.get("$baseUrl/api/pass") {
            parameter("limit", limit)
            parameter("page", page)
        }
        // The profile is fetched once per page, even when every pass on the page turns out to be
        // AUTO.
        val me = userService.getProfile()
        val usersCache = mutableMapOf<String, UISelectedUser>()

        // Both a null plate and an empty string "" give HUMAN, and any other plate gives AUTO.
        return response.body<ApiPage<ApiPass>>().data.map { apiPass ->
            val guestType = if (apiPass.plateNumber.isNullOrEmpty()) {
                GuestType.HUMAN
            } else {
                GuestType.AUTO
            }
            val guest = when (guestType) {
                // Vehicles are not cached, so N auto passes on one object make N getVehicles
                // calls. If no plate matches, find returns null and Auto holds that null.
                GuestType.AUTO -> GuestInfo.Auto(
                    userService.getVehicles(apiPass.objectId).find { it.plateNumber == apiPass.plateNumber }
                )
                GuestType.HUMAN -> {
                    // The current user is built from the profile with no network call, and the
                    // fourth ApiEmployee argument is null.
                    val user = if (apiPass.userId == me.id) {
                        UISelectedUser.Employee(ApiEmployee(me.id, me.firstName, me.lastName, null))
                    } else {
                        // Unknown users are looked up once, falling back to the employee endpoint
                        usersCache[apiPass.userId] ?: (try {
                            userService.getUser(apiPass.userId).toUiSelectedUser()
                        } catch (ex: Exception) {
                            // Any exception from getUser leads to getEmployee. If getEmployee also
                            // throws, the exception ends the whole call, and nothing is cached
                            // because also runs only after a result.
                            userService.getEmployee(apiPass.userId).toUiSelectedUser()
                        }).also { usersCache[apiPass.userId] = it }
                    }

                    GuestInfo.Human(user)
                }
            }
            apiPass.toPass(guestType, guest)
        }
    }

    /**
     * Uses the same guest mapping as getAllPasses against the my-passes endpoint, so a change to
     * the mapping must be made here, in getAllPasses and in getPass.
     */
    @Throws(JsonProcessingException::class)
    suspend fun getMyPasses(limit: Int, page: Int): List<Pass> {
        val response = client.get("$baseUrl/api/pass/my-passes") {
            parameter("limit", limit)
            parameter("page", page)
        }
        val me = userService.getProfile()
        val usersCache = mutableMapOf<String, UISelectedUser>()

        return response.body<ApiPage<ApiPass>>().data.map { apiPass ->
            val guestType = if (apiPass.plateNumber.isNullOrEmpty()) {
                GuestType.HUMAN
            } else {
                GuestType.AUTO
            }
            val guest = when (guestType) {
                GuestType.AUTO -> GuestInfo.Auto(
                    userService.getVehicles(apiPass.objectId).find { it.plateNumber == apiPass.plateNumber }
                )
                GuestType.HUMAN -> {
                    val user = if (apiPass.userId == me.id) {
                        UISelectedUser.Employee(ApiEmployee(me.id, me.firstName, me.lastName, null))
                    } else {
                        // Unknown users are looked up once, falling back to the employee endpoint
                        usersCache[apiPass.userId] ?: (try {
                            userService.getUser(apiPass.userId).toUiSelectedUser()
                        } catch (ex: Exception) {
                            userService.getEmployee(apiPass.userId).toUiSelectedUser()
                        }).also { usersCache[apiPass.userId] = it }
                    }

                    GuestInfo.Human(user)
                }
            }
            apiPass.toPass(guestType, guest)
        }
    }

    /**
     * Only item.id is used, and the other fields of the Pass are ignored.
     */
    suspend fun delete(item: Pass) {
        client.delete("$baseUrl/api/pass/${item.id}")
    }

    /**
     * The pass id goes in the POST body, not in the path as it does for delete and edit.
     */
    suspend fun closePass(passId: String) {
        client.post("$baseUrl/api/pass/close") {
            setBody(
                mapOf(
                    "passId" to passId
                )
            )
        }
    }

    /**
     * Returns the full model through toFullPass. The profile is fetched only for a HUMAN guest,
     * and without a cache the lookup is the same user-then-employee fallback.
     */
    @Throws(JsonProcessingException::class)
    suspend fun getPass(passId: String): FullPass {
        val response = client.get("$baseUrl/api/pass/$passId")
        val apiPass = response.body<ApiFullPass>()
        val guestType = if (apiPass.plateNumber.isNullOrEmpty()) {
            GuestType.HUMAN
        } else {
            GuestType.AUTO
        }
        val guest = when (guestType) {
            GuestType.AUTO -> GuestInfo.Auto(
                userService.getVehicles(apiPass.objectId).find { it.plateNumber == apiPass.plateNumber }
            )
            GuestType.HUMAN -> {
                val me = userService.getProfile()
                val user = if (apiPass.userId == me.id) {
                    UISelectedUser.Employee(ApiEmployee(me.id, me.firstName, me.lastName, null))
                } else {
                    try {
                        userService.getUser(apiPass.userId).toUiSelectedUser()
                    } catch (ex: Exception) {
                        userService.getEmployee(apiPass.userId).toUiSelectedUser()
                    }
                }

                GuestInfo.Human(user)
            }
        }

        return apiPass.toFullPass(guestType, guest)
    }

    /**
     * Unwraps the ApiBody and then the ApiCollection to get the plain list, and getAddresses and
     * getTenants below do the same.
     */
    suspend fun getTrustedPersons(): List<ApiTrustedPerson> {
        val response = client.get("$baseUrl/api/confidances")
        val apiResult = response.body<ApiBody<ApiCollection<ApiTrustedPerson>>>()
        return apiResult.body.collection
    }

    suspend fun getAddresses(): List<ApiAddressFull> {
        val response = client.get("$baseUrl/api/address")
        val apiResult = response.body<ApiBody<ApiCollection<ApiAddressFull>>>()
        return apiResult.body.collection
    }

    suspend fun getTenants(): List<ApiTenantFull> {
        val response = client.get("$baseUrl/api/tenant")
        val apiResult = response.body<ApiBody<ApiCollection<ApiTenantFull>>>()
        return apiResult.body.collection
    }

    /**
     * The name and phone are nested under "confidant", while the address, tenant and dates stay at
     * the top level.
     */
    private fun createTrustedPersonBody(
        addressId: Long,
        lastName: String,
        firstName: String,
        middleName: String,
        phone: String,
        startsAt: Date?,
        expiresAt: Date?,
        tenantId: Long
    ) = mutableMapOf<String, Any>().apply {
        put("addressId", addressId)
        put("confidant", mapOf(
            "lastName" to lastName,
            "firstName" to firstName,
            "middleName" to middleName,
            "phone" to phone
        ))
        // A date that is not given is left out.
        startsAt?.let { put("startsAt", DateUtils.apiDateTimeFormat.format(it)) }
        expiresAt?.let { put("expiresAt", DateUtils.apiDateTimeFormat.format(it)) }
        put("tenantId", tenantId)
    }

    /**
     * Posts to the path with a trailing slash, as createPass does, and the response is not read.
     */
    suspend fun createTrustedPerson(
        addressId: Long,
        lastName: String,
        firstName: String,
        middleName: String,
        phone: String,
        startsAt: Date?,
        expiresAt: Date?,
        tenantId: Long
    ) {
        client.post("$baseUrl/api/confidances/") {
            setBody(createTrustedPersonBody(addressId, lastName, firstName, middleName, phone, startsAt, expiresAt, tenantId))
        }
    }
}
