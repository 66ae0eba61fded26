package kz.mirevel.bureau.screens.passes.create

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import kz.mirevel.bureau.R
import kz.mirevel.bureau.core.network.model.FullPass

/**
 * "New pass" when there is no item, "Edit pass" when an existing pass is being edited.
 */
@Composable
fun PassCreateEditTitle(item: FullPass?) {
    Text(text = stringResource(if (item == null) R.string.new_pass else R.string.edit_pass))
}
