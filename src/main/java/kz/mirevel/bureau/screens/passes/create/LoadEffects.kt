package kz.mirevel.bureau.screens.passes.create

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kz.mirevel.bureau.core.SnackbarMessenger
import kz.mirevel.bureau.core.network.model.ApiObject
import kz.mirevel.bureau.core.network.model.ApiVehicle
import kz.mirevel.bureau.ui.UISelectedUser
import kz.mirevel.bureau.ui.UIUserType

/**
 * The body of the sheet's "load users" effect. The load runs in the screen's scope, so it goes on
 * after the sheet content leaves composition. Employees are listed per object: the sheet opens
 * this branch only with an object chosen. The result replaces the list; a failure leaves it as it
 * was and shows a snackbar.
 */
internal fun loadUsersEffect(
    scope: CoroutineScope,
    type: MutableState<UIUserType?>,
    viewModel: PassCreateEditViewModel,
    selectedObject: MutableState<ApiObject?>,
    items: SnapshotStateList<UISelectedUser>,
): suspend CoroutineScope.() -> Unit = {
    scope.launch {
        runCatching {
            val result: List<UISelectedUser> = when (type.value) {
                UIUserType.employee -> viewModel.loadEmployees(selectedObject.value!!.id)
                UIUserType.user -> viewModel.loadUsers()
                null -> emptyList()
            }
            result
        }.onSuccess {
            items.clear()
            items.addAll(it)
        }.onFailure {
            SnackbarMessenger.addError(it.message ?: "")
        }
    }
}

/**
 * The body of the sheet's "load vehicles" effect: the chosen object's vehicles, loaded as
 * loadUsersEffect loads users.
 */
internal fun loadVehiclesEffect(
    scope: CoroutineScope,
    viewModel: PassCreateEditViewModel,
    selectedObject: MutableState<ApiObject?>,
    items: SnapshotStateList<ApiVehicle>,
): suspend CoroutineScope.() -> Unit = {
    scope.launch {
        runCatching {
            viewModel.loadVehicles(selectedObject.value!!.id)
        }.onSuccess {
            items.clear()
            items.addAll(it)
        }.onFailure {
            SnackbarMessenger.addError(it.message ?: "")
        }
    }
}
