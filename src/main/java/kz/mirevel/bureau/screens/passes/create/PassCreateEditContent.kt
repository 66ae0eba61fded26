/*
 * Renders the form for creating or editing a pass as a scrollable column. Each selector is bound
 * to a MutableState or SnapshotStateList passed in by the caller, so edits land directly in state
 * the caller owns. Pickers that need a dialog do not open it themselves; they report a SheetAction
 * through onOpen. The save button reads every state at click time and passes the values, with the
 * existing pass id when there is one, to the view model's createOrEdit. The isEdit flag changes
 * only which fields are drawn, while the saved set of values is the same in both modes.
 */
package kz.mirevel.bureau.screens.passes.create

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import java.util.Date

import kz.mirevel.bureau.R
import kz.mirevel.bureau.core.SnackbarMessenger
import kz.mirevel.bureau.core.network.model.ApiCabinet
import kz.mirevel.bureau.core.network.model.ApiObject
import kz.mirevel.bureau.core.network.model.ApiVehicle
import kz.mirevel.bureau.core.network.model.FullPass
import kz.mirevel.bureau.core.network.model.GuestType
import kz.mirevel.bureau.core.network.model.PassLifeType
import kz.mirevel.bureau.ui.SelectCabinet
import kz.mirevel.bureau.ui.SelectDates
import kz.mirevel.bureau.ui.SelectDurationType
import kz.mirevel.bureau.ui.SelectGuestType
import kz.mirevel.bureau.ui.SelectObject
import kz.mirevel.bureau.ui.SelectOptions
import kz.mirevel.bureau.ui.UISelectedUser
import kz.mirevel.bureau.ui.UIUserType
import kz.mirevel.bureau.ui.components.InterceptorButton
import kz.mirevel.bureau.ui.theme.grayBackground

/**
 * Holds no state of its own: every field except isEdit, viewModel and item is state shared with
 * the caller. When item is null, the id sent on save is null.
 */
internal class PassCreateEditContent(
    private val isEdit: Boolean,
    private val selectedGuestType: MutableState<GuestType?>,
    private val selectedUserType: MutableState<UIUserType?>,
    private val selectedUser: MutableState<UISelectedUser?>,
    private val selectedVehicle: MutableState<ApiVehicle?>,
    private val selectedComment: MutableState<String?>,
    private val selectedObject: MutableState<ApiObject?>,
    private val selectedTags: SnapshotStateList<String>,
    private val selectedCabinet: MutableState<ApiCabinet?>,
    private val selectedLifeType: MutableState<PassLifeType?>,
    private val selectedStartDate: MutableState<Date?>,
    private val selectedEndDate: MutableState<Date?>,
    private val viewModel: PassCreateEditViewModel,
    private val item: FullPass?
) {

    /**
     * Called as a composable through the invoke operator. onOpen receives the SheetAction of
     * whichever picker was tapped, and the caller decides how to show it.
     */
    @Composable
    operator fun invoke(onOpen: (SheetAction) -> Unit) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .background(grayBackground)
        ) {
            // In edit mode only the cabinet, guest, comment and options fields are shown. The
            // object, duration and dates still come from their states when saving.
            if (isEdit) {
                Spacer(modifier = Modifier.height(4.dp))

                // The pass carries no cabinet, so it is chosen again, among the object's cabinets.
                val selectCabinetErrorMessage = stringResource(R.string.select_object)
                // Keyed on onOpen and the message, so the same lambda is reused across
                // recompositions until either changes. It reads selectedObject.value when clicked,
                // not when composed, so it always checks the latest object. A cabinet needs an
                // object first; with none, it shows the select_object error instead of opening the
                // dialog.
                val onSelectCabinet = remember(onOpen, selectCabinetErrorMessage) {
                    {
                        if (selectedObject.value == null) {
                            SnackbarMessenger.addError(selectCabinetErrorMessage)
                        } else {
                            onOpen(SheetAction.ShowCabinetDialog)
                        }
                    }
                }
                SelectCabinet(selectedCabinet, onSelectCabinet)

                Spacer(modifier = Modifier.height(4.dp))

                // Remembered on onOpen for the same reason as the cabinet handler, so the guest
                // pickers get stable callbacks between recompositions.
                val onSelectUser = remember(onOpen) { { onOpen(SheetAction.ShowSelectUserDialog) } }
                val onSelectVehicles =
                    remember(onOpen) { { onOpen(SheetAction.ShowVehiclesDialog) } }

                SelectGuestType(
                    selectedGuestType,
                    selectedUserType,
                    selectedUser,
                    selectedVehicle,
                    onSelectUser,
                    onSelectVehicles
                )

                Spacer(modifier = Modifier.height(4.dp))
                kz.mirevel.bureau.ui.MyTextField(
                    selectedComment,
                    stringResource(R.string.comment)
                )

                Spacer(modifier = Modifier.height(4.dp))
                // SelectOptions receives the object state alongside the tags list. Because the
                // list is a SnapshotStateList, changes to it trigger recomposition of whatever
                // reads it.
                SelectOptions(selectedObject, selectedTags)
                Spacer(modifier = Modifier.height(4.dp))
            } else {

                Spacer(modifier = Modifier.height(4.dp))

                // In create mode the object is chosen here. The cabinet picker below depends on
                // this choice being made first.
                val onSelectObject = remember(onOpen) { { onOpen(SheetAction.ShowObjectDialog) } }
                SelectObject(selectedObject, onSelectObject)

                Spacer(modifier = Modifier.height(4.dp))

                // Repeats the guard from the edit branch. A change to either copy should be made
                // to both so the two modes behave alike.
                val selectCabinetErrorMessage = stringResource(R.string.select_object)
                val onSelectCabinet = remember(onOpen, selectCabinetErrorMessage) {
                    {
                        if (selectedObject.value == null) {
                            SnackbarMessenger.addError(selectCabinetErrorMessage)
                        } else {
                            onOpen(SheetAction.ShowCabinetDialog)
                        }
                    }
                }
                SelectCabinet(selectedCabinet, onSelectCabinet)

                Spacer(modifier = Modifier.height(4.dp))
                // Writes selectedLifeType, which SelectDates below also receives, so the date
                // fields can follow the chosen duration.
                SelectDurationType(selectedLifeType)

                Spacer(modifier = Modifier.height(4.dp))

                val onSelectUser = remember(onOpen) { { onOpen(SheetAction.ShowSelectUserDialog) } }
                val onSelectVehicles =
                    remember(onOpen) { { onOpen(SheetAction.ShowVehiclesDialog) } }

                SelectGuestType(
                    selectedGuestType,
                    selectedUserType,
                    selectedUser,
                    selectedVehicle,
                    onSelectUser,
                    onSelectVehicles
                )

                Spacer(modifier = Modifier.height(4.dp))
                SelectDates(selectedStartDate, selectedEndDate, selectedLifeType)

                Spacer(modifier = Modifier.height(4.dp))
                kz.mirevel.bureau.ui.MyTextField(
                    selectedComment,
                    stringResource(R.string.comment)
                )

                Spacer(modifier = Modifier.height(4.dp))
                SelectOptions(selectedObject, selectedTags)
                Spacer(modifier = Modifier.height(4.dp))
            }

            // Kotlin's uppercase() uses locale-independent rules, so the label's casing does not
            // depend on the device locale.
            val saveText = stringResource(R.string.save).uppercase()
            // This lambda is not remembered, so it is rebuilt on each recomposition. It reads
            // every .value only when clicked, so it captures the latest input. toList() copies the
            // tags, so later edits in the form cannot change the list the view model received.
            // Null selections are passed through as they are.
            val onSave = {
                viewModel.createOrEdit(
                    id = item?.id,
                    obj = selectedObject.value,
                    cabinet = selectedCabinet.value,
                    lifeType = selectedLifeType.value,
                    guestType = selectedGuestType.value,
                    start = selectedStartDate.value,
                    end = selectedEndDate.value,
                    comment = selectedComment.value,
                    tags = selectedTags.toList(),
                    selectedUser = selectedUser.value,
                    selectedVehicle = selectedVehicle.value
                )
            }
            // A height of 120 dp with 32 dp of padding above and below leaves 120 − 64 = 56 dp for
            // the button itself. The trailing true is a positional argument whose meaning is
            // defined by InterceptorButton.
            InterceptorButton(
                text = saveText,
                onClick = onSave,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(120.dp)
                    .padding(start = 16.dp, top = 32.dp, end = 16.dp, bottom = 32.dp),
                true
            )
        }
    }
}
