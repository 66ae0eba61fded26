package kz.mirevel.bureau.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import kz.mirevel.bureau.R
import kz.mirevel.bureau.core.network.model.ApiObject

/**
 * Shows the chosen object; a tap asks the caller to open its object list.
 */
@Composable
fun SelectObject(
    selectedObject: MutableState<ApiObject?>,
    onSelectClick: () -> Unit,
) {
    SelectItemCard(
        title = stringResource(id = R.string.pass_object),
        value = selectedObject.value?.name,
        onClick = onSelectClick
    )
}
