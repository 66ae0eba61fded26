/*
 * Shows the single-choice picker that matches a SheetAction, writes the pick into the MutableState
 * holders passed in by the caller, and then closes the sheet through onClose. Object and cabinet
 * choices come straight from the view model's lists, while users and vehicles are filled in
 * asynchronously by loadUsersEffect and loadVehiclesEffect. Choosing an object calls loadCabinets
 * and clears the cabinet, so the cabinet picker depends on an object being chosen first. The
 * vehicle picker, and the user picker for the employee type, will not open without an object and
 * show an error toast instead.
 */
package kz.mirevel.bureau.screens.passes.create

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.CoroutineScope
import kz.mirevel.bureau.R
import kz.mirevel.bureau.base.AppToast
import kz.mirevel.bureau.core.network.model.ApiCabinet
import kz.mirevel.bureau.core.network.model.ApiObject
import kz.mirevel.bureau.core.network.model.ApiVehicle
import kz.mirevel.bureau.screens.passes.create.SheetAction.ShowAddressDialog
import kz.mirevel.bureau.screens.passes.create.SheetAction.ShowCabinetDialog
import kz.mirevel.bureau.screens.passes.create.SheetAction.ShowObjectDialog
import kz.mirevel.bureau.screens.passes.create.SheetAction.ShowSelectUserDialog
import kz.mirevel.bureau.screens.passes.create.SheetAction.ShowVehiclesDialog
import kz.mirevel.bureau.ui.UISelectedUser
import kz.mirevel.bureau.ui.UIUserType
import kz.mirevel.bureau.ui.components.SingleSelector

/**
 * Holds no state of its own: every selection lives in the MutableState fields shared with the
 * caller, so a write here is seen by the screen on its next recomposition.
 */
internal class PassCreateEditSheetContent(
    private val viewModel: PassCreateEditViewModel,
    private val selectedObject: MutableState<ApiObject?>,
    private val selectedUserType: MutableState<UIUserType?>,
    private val context: Context,
    private val selectedUser: MutableState<UISelectedUser?>,
    private val selectedVehicle: MutableState<ApiVehicle?>,
    private val selectedCabinet: MutableState<ApiCabinet?>,
    private val scope: CoroutineScope,
) {
    @Composable
    operator fun invoke(
        action: SheetAction,
        onClose: () -> Unit,
    ) {
        when (action) {
            // Each object is listed under its name, with the object itself as the value.
            ShowObjectDialog -> SingleSelector(
                title = stringResource(R.string.pass_object),
                items = viewModel.objects.map { it.name to it },
                state = selectedObject,
                onSelected = {
                    // Another object drops the cabinet picked in the first.
                    if (it != selectedObject.value) selectedCabinet.value = null
                    selectedObject.value = it
                    it?.id?.let(viewModel::loadCabinets)
                    onClose()
                },
                onClose = onClose,
            )

            ShowSelectUserDialog -> {
                // Only the employee type needs an object first; any other type, including null,
                // goes straight on to loading users.
                if (selectedUserType.value == UIUserType.employee && selectedObject.value == null) {
                    AppToast.Error("Выберите объект").handle(context)
                    onClose()
                    // This return ends the composable early, so the effect and the picker below
                    // are never set up for this call.
                    return
                }

                // The list survives recompositions, and the effect below fills it in place, so the
                // picker updates as users arrive.
                val items = remember { mutableStateListOf<UISelectedUser>() }
                // With a constant key, the effect runs once each time this branch enters
                // composition; changing the type or object while the sheet is open does not reload
                // the list.
                LaunchedEffect(
                    key1 = "load users",
                    block = loadUsersEffect(
                        scope = scope,
                        type = selectedUserType,
                        viewModel = viewModel,
                        selectedObject = selectedObject,
                        items = items
                    ),
                )
                // Keyed on onClose, this lambda is built again only when the close callback
                // changes.
                val onItemClick = remember(onClose) {
                    { item: UISelectedUser ->
                        selectedUser.value = item
                        onClose()
                    }
                }
                SingleSelector(
                    title = stringResource(R.string.user),
                    items = items,
                    state = selectedUser,
                    onSelected = onItemClick,
                    nameMapper = { it!!.fullName },
                    onClose = onClose,
                )
            }

            ShowVehiclesDialog -> {
                if (selectedObject.value == null) {
                    AppToast.Error("Выберите объект").handle(context)
                    onClose()
                    return
                }
                // Kept in the same way as the user list, this one is filled by loadVehiclesEffect
                // for the selected object.
                val items = remember { mutableStateListOf<ApiVehicle>() }
                LaunchedEffect(
                    key1 = "load vehicles",
                    block = loadVehiclesEffect(scope, viewModel, selectedObject, items)
                )
                val onItemClick = remember(onClose) {
                    { item: ApiVehicle ->
                        selectedVehicle.value = item
                        onClose()
                    }
                }
                SingleSelector(
                    title = stringResource(R.string.plate_number),
                    items = items,
                    state = selectedVehicle,
                    onSelected = onItemClick,
                    nameMapper = { it!!.plateNumber },
                    onClose = onClose,
                )
            }

            // This action shows nothing here and does not call onClose.
            ShowAddressDialog -> Unit

            // This reads whatever loadCabinets last stored for the chosen object, and choosing a
            // cabinet changes no other selection.
            ShowCabinetDialog -> SingleSelector(
                title = stringResource(R.string.cabinet),
                items = viewModel.cabinets.map { it.name to it },
                state = selectedCabinet,
                onSelected = remember(onClose) {
                    { item: ApiCabinet? ->
                        selectedCabinet.value = item
                        onClose()
                    }
                },
                onClose = onClose,
            )
        }
    }
}
