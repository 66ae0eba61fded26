/*
 * Backs a screen that creates or edits a pass. On construction it fetches objects into a list and
 * fires onObjectsLoaded, and the screen can then ask for the cabinets of a chosen object.
 * createOrEdit checks the form, picks the pass owner and type from the selected user or vehicle,
 * then creates or edits depending on whether an id is given. Failures in these calls become an
 * error toast built from the exception message. The user, employee and vehicle loaders are suspend
 * functions the caller runs itself, so their errors reach the caller.
 */
package kz.mirevel.bureau.screens.passes.create

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import java.util.Date
import kz.mirevel.bureau.R
import kz.mirevel.bureau.base.AppToast
import kz.mirevel.bureau.base.BaseViewModel
import kz.mirevel.bureau.base.SingleLiveEvent
import kz.mirevel.bureau.core.network.model.ApiCabinet
import kz.mirevel.bureau.core.network.model.ApiObject
import kz.mirevel.bureau.core.network.model.ApiVehicle
import kz.mirevel.bureau.core.network.model.GuestType
import kz.mirevel.bureau.core.network.model.PassLifeType
import kz.mirevel.bureau.core.network.model.PassType
import kz.mirevel.bureau.core.network.service.ObjectsService
import kz.mirevel.bureau.core.network.service.PassesService
import kz.mirevel.bureau.core.network.service.UserService
import kz.mirevel.bureau.ui.UISelectedUser

class PassCreateEditViewModel(
    private val passesService: PassesService,
    private val objectsService: ObjectsService,
    private val userService: UserService,
) : BaseViewModel() {

    /**
     * objects and cabinets are plain mutable lists, not observable state: the screen learns of
     * loaded objects only through onObjectsLoaded, and nothing signals when cabinets is filled.
     */
    val objects = mutableListOf<ApiObject>()
    val goBack = mutableStateOf(false)
    val onObjectsLoaded = SingleLiveEvent<Boolean>()
    val cabinets = mutableListOf<ApiCabinet>()

    init {
        loadObjects()
    }

    private fun loadObjects() {
        viewModelScope.launch {
            runCatching {
                objectsService.getObjects()
            }.onFailure {
                _toastMessage.emit(AppToast.Error(it.message ?: ""))
                logger.error("objects",  it)
            }.onSuccess {
                objects.clear()
                objects.addAll(it)
                onObjectsLoaded.value = true
                logger.debug("objects loaded")
            }
        }
    }

    /**
     * A successful load replaces the whole cabinet list, but a failed one leaves the previous
     * object's cabinets in place. Earlier calls are not cancelled, so the call that finishes last
     * decides the list.
     */
    fun loadCabinets(objectId: String) {
        viewModelScope.launch {
            runCatching {
                objectsService.getCabinets(objectId)
            }.onFailure {
                _toastMessage.emit(AppToast.Error(it.message ?: ""))
                logger.error("objects",  it)
            }.onSuccess {
                cabinets.clear()
                cabinets.addAll(it)
                logger.debug("cabinets loaded")
            }
        }
    }

    fun createOrEdit(
        id: String?,
        obj: ApiObject?,
        cabinet: ApiCabinet?,
        lifeType: PassLifeType?,
        guestType: GuestType?,
        start: Date?,
        end: Date?,
        comment: String?,
        tags: List<String>,
        selectedUser: UISelectedUser?,
        selectedVehicle: ApiVehicle?
    ) {
        viewModelScope.launch {
            runCatching {
                // Each thrown message becomes the toast text in onFailure. The checks run in
                // order, so only the first missing field is reported. End is required only for
                // period passes, and other life types may pass a null end.
                if (obj == null) throw IllegalArgumentException("Выберите объект")
                if (lifeType == null) throw IllegalArgumentException("Выберите тип")
                if (cabinet == null) throw IllegalArgumentException("Выберите кабинет")
                if (start == null) throw IllegalArgumentException("Выберите время начала")
                if (lifeType == PassLifeType.period) {
                    if (end == null) throw IllegalArgumentException("Выберите время завершения")
                }
                // With neither a user nor a plate, userId stays empty and the type stays employee.
                // For example, user id u1 plus a vehicle with plate 123 gives the vehicle owner's
                // id, type vehicle and plate 123.
                var userId = selectedUser?.id ?: ""
                val plateNumber = selectedVehicle?.plateNumber ?: ""
                var type = PassType.employee
                // A vehicle with a plate number makes this a vehicle pass for the vehicle's owner
                if (plateNumber.isNotEmpty()) {
                    // The non-null assertion holds because a non-empty plate can only come from a
                    // non-null selectedVehicle.
                    userId = selectedVehicle!!.user.id
                    type = PassType.vehicle
                }

                // A null id means a new pass. Otherwise the same fields go to editPass together
                // with the id.
                if (id == null) {
                    passesService.createPass(
                        userId,
                        obj.id,
                        cabinet.id,
                        "",
                        comment ?: "",
                        tags,
                        start,
                        end,
                        lifeType,
                        type,
                        plateNumber,
                    )
                } else {
                    passesService.editPass(
                        id,
                        userId,
                        obj.id,
                        cabinet.id,
                        "",
                        comment ?: "",
                        tags,
                        start,
                        end,
                        lifeType,
                        type,
                        plateNumber,
                    )
                }
            }.onSuccess {
                _toastMessage.emit(AppToast.SuccessRes(R.string.saved))
                // goBack is set only after a successful save, so a failed save keeps the form
                // open.
                goBack.value = true
            }.onFailure {
                logger.error("create or edit", it)
                _toastMessage.emit(AppToast.Error(it.message ?: ""))
            }
        }
    }

    /**
     * Each returned user is wrapped so it can be used as a selected user.
     */
    suspend fun loadUsers(): List<UISelectedUser.User> {
        return userService
            .getUsers()
            .map {
                UISelectedUser.User(it)
            }
    }

    suspend fun loadEmployees(objectId: String): List<UISelectedUser.Employee> {
        return userService
            .getEmployees(objectId)
            .map {
                UISelectedUser.Employee(it)
            }
    }

    suspend fun loadVehicles(objectId: String): List<ApiVehicle> {
        return userService.getVehicles(objectId)
    }
}
