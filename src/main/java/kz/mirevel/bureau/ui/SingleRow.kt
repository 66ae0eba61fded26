package kz.mirevel.bureau.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CancellationException
import kz.mirevel.bureau.core.SnackbarMessenger
import kz.mirevel.bureau.core.network.SelectableItem
import kz.mirevel.bureau.ext.myClickable

/**
 * A header over the text of one item that is loaded by its id (cell) through setter. The value
 * stays empty until the load succeeds; a failed load goes to the snackbar, a null message as an
 * empty string. A tap hands the loaded item to onOpen.
 */
@Composable
fun <T : SelectableItem> SingleRow(
    header: String,
    cell: String,
    content: String,
    setter: suspend (String) -> T,
    getter: (T) -> String,
    onOpen: (T) -> Unit,
) {
    val item = remember(cell) { mutableStateOf<T?>(null) }

    // Keyed on the content tag and the id, so the item is loaded once per id, not on every
    // recomposition.
    LaunchedEffect(content, cell) {
        runCatching { setter(cell) }
            .onSuccess { item.value = it }
            .onFailure {
                // Leaving the screen during the load is no error.
                if (it is CancellationException) throw it
                SnackbarMessenger.addError(it.message ?: "")
            }
    }

    Box(modifier = Modifier.fillMaxWidth().myClickable { item.value?.let(onOpen) }) {
        DescriptionView(header, item.value?.let(getter) ?: "")
    }
}
