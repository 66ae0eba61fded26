package kz.mirevel.bureau.screens.trusted_persons.create

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.unit.dp
import kz.mirevel.bureau.R
import kz.mirevel.bureau.core.network.model.ApiTenant
import kz.mirevel.bureau.core.network.model.ShortAddress
import kz.mirevel.bureau.ui.components.InterceptorButton
import kz.mirevel.bureau.ui.theme.grayBackground
import java.util.Date

/**
 * Composable function for the content of the CreateTrustedPersonScreen.
 *
 * @param selectedAddress The state of the selected address.
 * @param selectedTenant The state of the selected tenant.
 * @param selectedLastName The state of the selected last name.
 * @param selectedFirstName The state of the selected first name.
 * @param selectedMiddleName The state of the selected middle name.
 * @param selectedPhone The state of the selected phone number.
 * @param selectedStartDate The state of the selected start date.
 * @param selectedEndDate The state of the selected end date.
 * @param viewModel The [CreateTrustedPersonViewModel] associated with the screen.
 * @param onOpen The callback to be invoked to open a sheet for the given [SheetAction].
 */
@Composable
internal fun CreateTrustedPersonContent(
    selectedAddress: MutableState<ShortAddress?>,
    selectedTenant: MutableState<ApiTenant?>,
    selectedLastName: MutableState<String?>,
    selectedFirstName: MutableState<String?>,
    selectedMiddleName: MutableState<String?>,
    selectedPhone: MutableState<String?>,
    selectedStartDate: MutableState<Date?>,
    selectedEndDate: MutableState<Date?>,
    viewModel: CreateTrustedPersonViewModel,
    onOpen: (SheetAction) -> Unit
) {
    // Because background comes after verticalScroll, it paints the whole content height and
    // scrolls with the form.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .background(grayBackground),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A 4dp gap separates each section of the form.
        Spacer(modifier = Modifier.height(4.dp))
        // The open callbacks are remembered with onOpen as their key, so the row composables get
        // stable lambdas until onOpen changes.
        SelectAddress(
            selectedAddress,
            remember(onOpen) { { onOpen(SheetAction.ShowAddressDialog) } })
        Spacer(modifier = Modifier.height(4.dp))
        SelectTenant(
            selectedTenant,
            remember(onOpen) { { onOpen(SheetAction.ShowTenantDialog) } })
        Spacer(modifier = Modifier.height(4.dp))
        SelectNameAndPhone(
            selectedLastName,
            selectedFirstName,
            selectedMiddleName,
            selectedPhone
        )
        Spacer(modifier = Modifier.height(4.dp))
        SelectDates(selectedStartDate, selectedEndDate)

        // Kotlin's uppercase() ignores the device locale, so the same letters map the same way on
        // every device.
        val buttonText = stringResource(id = R.string.save).uppercase()
        // The button is 120dp tall. Removing 32dp of top and bottom padding leaves 56dp for the
        // button itself.
        InterceptorButton(
            buttonText,
            {
                // The states are read when the button is pressed, not during composition, so the
                // latest edits are sent. Empty strings are passed on unchanged from here.
                viewModel.create(
                    selectedAddress.value,
                    selectedStartDate.value,
                    selectedEndDate.value,
                    selectedTenant.value,
                    selectedLastName.value,
                    selectedFirstName.value,
                    selectedMiddleName.value,
                    selectedPhone.value
                )
            },
            Modifier
                .fillMaxWidth()
                .height(120.dp)
                .padding(start = 16.dp, top = 32.dp, end = 16.dp, bottom = 32.dp),
            true
        )
    }
}
