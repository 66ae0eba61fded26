package kz.mirevel.bureau.screens.trusted_persons.create

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import kz.mirevel.bureau.R
import kz.mirevel.bureau.core.network.model.ApiTenant
import kz.mirevel.bureau.core.network.model.ShortAddress
import kz.mirevel.bureau.ext.toShort
import kz.mirevel.bureau.ext.toTenant
import kz.mirevel.bureau.ui.components.SingleSelector

/**
 * Composable function to handle different sheet actions.
 *
 * @param viewModel The [CreateTrustedPersonViewModel] providing addresses and tenants.
 * @param selectedAddress The state of the selected address.
 * @param selectedTenant The state of the selected tenant.
 * @param action The [SheetAction] to be handled.
 * @param onClose The callback to be invoked to close the sheet.
 */
@Composable
internal fun SheetContent(
    viewModel: CreateTrustedPersonViewModel,
    selectedAddress: MutableState<ShortAddress?>,
    selectedTenant: MutableState<ApiTenant?>,
    action: SheetAction,
    onClose: () -> Unit
) {
    // Each action opens one selector. Picking an item writes the shared state and then closes the
    // sheet.
    when (action) {
        // The pick handler is remembered with onClose as its key, so SingleSelector gets the same
        // lambda across recompositions until onClose changes.
        SheetAction.ShowAddressDialog -> SingleSelector(
            stringResource(id = R.string.address),
            viewModel.addresses.map { it.name to it.toShort() },
            selectedAddress,
            remember(onClose) {
                { address: ShortAddress? ->
                    selectedAddress.value = address
                    // The state is written before closing, so the new value is already in place
                    // when the sheet goes away.
                    onClose()
                }
            },
            onClose
        )

        SheetAction.ShowTenantDialog -> SingleSelector(
            stringResource(id = R.string.user),
            viewModel.tenants.map { it.name to it.toTenant() },
            selectedTenant,
            remember(onClose) {
                { tenant: ApiTenant? ->
                    selectedTenant.value = tenant
                    // Same order as for addresses: store the tenant first, then close.
                    onClose()
                }
            },
            onClose
        )
    }
}
