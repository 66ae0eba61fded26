/*
 * Backs a screen for filing a pass request. On construction it fetches objects; the screen then
 * asks for cabinets of a chosen object and finally submits the form through createRequest. Results
 * land in Compose snapshot lists and state, so the UI recomposes when objects, cabinets or goBack
 * change. Load and submit failures are logged and shown as error toasts through _toastMessage. The
 * user, employee and vehicle lookups are plain suspend calls whose exceptions reach the caller.
 */
package kz.mirevel.bureau.screens.requests.create.pass

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.fasterxml.jackson.core.JsonProcessingException
import kotlinx.coroutines.launch
import java.util.Date
import kz.mirevel.bureau.R
import kz.mirevel.bureau.base.AppToast
import kz.mirevel.bureau.base.BaseViewModel
import kz.mirevel.bureau.core.network.model.ApiCabinet
import kz.mirevel.bureau.core.network.model.ApiObject
import kz.mirevel.bureau.core.network.model.ApiVehicle
import kz.mirevel.bureau.core.network.model.PassLifeType
import kz.mirevel.bureau.core.network.model.PassType
import kz.mirevel.bureau.core.network.service.ObjectsService
import kz.mirevel.bureau.core.network.service.PassesService
import kz.mirevel.bureau.core.network.service.RequestsService
import kz.mirevel.bureau.core.network.service.UserService
import kz.mirevel.bureau.ui.UISelectedUser

class CreatePassRequestViewModel(
    private val requestsService: RequestsService,
    private val objectsService: ObjectsService,
    private val passesService: PassesService,
    private val userService: UserService,
) : BaseViewModel() {

    /**
     * Becomes true only after a successful create and is never reset here.
     */
    val goBack: MutableState<Boolean> = mutableStateOf(false)

    val objects = mutableStateListOf<ApiObject>()
    val cabinets = mutableStateListOf<ApiCabinet>()

    /**
     * Loading starts at construction, so objects stays empty until the first response arrives.
     */
    init {
        loadObjects()
    }

    private fun loadObjects() {
        viewModelScope.launch {
            runCatching { objectsService.getObjects() }
                .onFailure {
                    _toastMessage.emit(AppToast.Error(it.message ?: ""))
                    logger.error("objects", it)
                }
                .onSuccess {
                    // Clearing first replaces the list instead of appending duplicates on a
                    // repeated load.
                    objects.clear()
                    objects.addAll(it)
                    logger.debug("objects loaded")
                }
        }
    }

    /**
     * Overlapping calls each launch their own coroutine, and each one clears and refills the list,
     * so the response that finishes last decides the cabinets shown.
     */
    fun loadCabinets(objectId: String) {
        viewModelScope.launch {
            runCatching { objectsService.getCabinets(objectId) }
                .onFailure {
                    // A null exception message yields an error toast with empty text.
                    _toastMessage.emit(AppToast.Error(it.message ?: ""))
                    logger.error("objects", it)
                }
                .onSuccess {
                    cabinets.clear()
                    cabinets.addAll(it)
                    logger.debug("cabinets loaded")
                }
        }
    }

    fun createRequest(
        obj: ApiObject?,
        cabinet: ApiCabinet?,
        comment: String,
        tags: List<String>,
        start: Date?,
        end: Date?,
        lifeType: PassLifeType?,
        selectedUser: UISelectedUser?,
        selectedVehicle: ApiVehicle?,
    ) {
        viewModelScope.launch {
            runCatching {
                // Checks run in order, so only the first missing field is reported, and its
                // message becomes the toast text in onFailure. end is required only for the period
                // life type.
                if (obj == null) throw IllegalArgumentException("Выберите объект")
                if (cabinet == null) throw IllegalArgumentException("Выберите КПП")
                if (lifeType == null) throw IllegalArgumentException("Выберите тип")
                if (start == null) throw IllegalArgumentException("Выберите время начала")
                if (lifeType == PassLifeType.period && end == null) throw IllegalArgumentException("Выберите время завершения")

                // With no user selected, an empty id is sent.
                var userId: String = selectedUser?.id ?: ""
                val plateNumber: String = selectedVehicle?.plateNumber ?: ""
                var passType = PassType.employee

                // A vehicle pass is issued to the vehicle's owner
                if (plateNumber.isNotEmpty()) {
                    // For example, a vehicle with a non-empty plate switches the pass to the
                    // vehicle type and replaces any selected user with the vehicle's user. A
                    // vehicle with an empty plate keeps the employee type.
                    passType = PassType.vehicle
                    // The !! holds because a non-empty plate can only come from a non-null
                    // selectedVehicle.
                    userId = selectedVehicle!!.user.id
                }

                requestsService.createPassRequest(
                    obj = obj,
                    cabinet = cabinet,
                    plateNumber = plateNumber,
                    name = "",
                    comment = comment,
                    tags = tags,
                    start = start,
                    end = end,
                    lifeType = lifeType,
                    passType = passType,
                    userId = userId,
                )
            }
                .onSuccess {
                    _toastMessage.emit(AppToast.SuccessRes(R.string.created))
                    goBack.value = true
                }
                .onFailure {
                    logger.error("createRequest", it)
                    _toastMessage.emit(AppToast.Error(it.message ?: ""))
                }
        }
    }

    /**
     * Nothing is caught here, so any failure from getUsers propagates to the caller.
     */
    suspend fun loadUsers(): List<UISelectedUser.User> {
        return userService.getUsers().map { UISelectedUser.User(it) }
    }

    @Throws(JsonProcessingException::class)
    suspend fun loadEmployees(objectId: String): List<UISelectedUser.Employee> {
        return userService.getEmployees(objectId).map { UISelectedUser.Employee(it) }
    }

    @Throws(JsonProcessingException::class)
    suspend fun loadVehicles(objectId: String): List<ApiVehicle> {
        return userService.getVehicles(objectId)
    }
}
