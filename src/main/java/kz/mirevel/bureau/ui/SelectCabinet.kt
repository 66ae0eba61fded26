package kz.mirevel.bureau.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import kz.mirevel.bureau.R
import kz.mirevel.bureau.core.network.model.ApiCabinet

/**
 * Shows the chosen cabinet; a tap asks the caller to open its cabinet list.
 */
@Composable
fun SelectCabinet(
    selectedCabinet: MutableState<ApiCabinet?>,
    onSelectClick: () -> Unit,
) {
    SelectItemCard(
        title = stringResource(id = R.string.cabinet),
        value = selectedCabinet.value?.name,
        onClick = onSelectClick
    )
}
