/*
 * Builds the visitor part of the pass form from four states owned by the caller. The guest type
 * chips always show, and the user type chips appear only for HUMAN. Once a type is chosen, one
 * selection card follows it: the chosen user for HUMAN, or the plate number of the chosen vehicle
 * for AUTO.
 */
package kz.mirevel.bureau.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kz.mirevel.bureau.R
import kz.mirevel.bureau.core.network.model.ApiVehicle
import kz.mirevel.bureau.core.network.model.GuestType

/**
 * The guest type chips, then what that type needs: for a person the user type chips and the
 * chosen user, for a vehicle the chosen vehicle. The two rows ask the caller to open its lists.
 */
@Composable
fun SelectGuestType(
    selectedGuestType: MutableState<GuestType?>,
    selectedUserType: MutableState<UIUserType?>,
    selectedUser: MutableState<UISelectedUser?>,
    selectedVehicle: MutableState<ApiVehicle?>,
    onSelectUser: () -> Unit,
    onSelectVehicles: () -> Unit,
) {
    TitledCard(stringResource(R.string.visitor_data)) {
        val guestTypes = GuestType.values()
        LazyRow {
            // Chips are keyed by the entry name, and the item content also receives the chosen
            // vehicle and user states.
            items(
                count = guestTypes.size,
                key = GuestTypeKeyFn({ (it as GuestType).name }, guestTypes),
                contentType = GuestTypeContentTypeFn(GuestTypeNullItemFn, guestTypes)
            ) { index ->
                GuestTypeItemContent(guestTypes, selectedGuestType, selectedVehicle, selectedUser)(this, index)
            }
        }
        if (selectedGuestType.value == GuestType.HUMAN) {
            val userTypes = UIUserType.values().toList()
            // The user type chips start 8 dp below the guest type chips, inside the same card.
            LazyRow(modifier = Modifier.padding(top = 8.dp)) {
                items(
                    count = userTypes.size,
                    key = UserTypeKeyFn({ (it as UIUserType).name }, userTypes),
                    contentType = UserTypeContentTypeFn(UserTypeNullItemFn, userTypes)
                ) { index ->
                    SelectUserAndTypeItem(userTypes, selectedUserType, selectedUser)(this, index)
                }
            }
        }
    }
    // With no guest type chosen no card follows, so the gap is left out too.
    if (selectedGuestType.value != null) Spacer(modifier = Modifier.height(4.dp))
    // For each type the card shows a null-safe display field, so a user or vehicle not yet chosen
    // shows the select prompt.
    when (selectedGuestType.value) {
        GuestType.HUMAN -> SelectItemCard(
            title = stringResource(R.string.user),
            value = selectedUser.value?.fullName,
            onClick = onSelectUser
        )
        GuestType.AUTO -> SelectItemCard(
            title = stringResource(R.string.plate_number),
            value = selectedVehicle.value?.plateNumber,
            onClick = onSelectVehicles
        )
        // Until a guest type is chosen, nothing is drawn below the chips card.
        null -> Unit
    }
}
