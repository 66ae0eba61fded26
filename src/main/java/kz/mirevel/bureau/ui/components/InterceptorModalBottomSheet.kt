/*
 * Hosts screen content under a modal bottom sheet that shows one Parcelable item at a time. The
 * content receives an open callback that stores the item and animates the sheet up, and the
 * sheetContent draws that item along with a close callback. The stored item is cleared on any
 * recomposition where the sheet is not visible.
 */
package kz.mirevel.bureau.ui.components

import android.os.Parcelable
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

@Composable
fun <T : Parcelable> InterceptorModalBottomSheet(
    modifier: Modifier = Modifier,
    sheetContent: @Composable (T, () -> Unit) -> Unit,
    content: @Composable (openSheet: (T) -> Unit) -> Unit
) {
    val coroutineScope = rememberCoroutineScope()
    val state = rememberModalBottomSheetState(ModalBottomSheetValue.Hidden)
    // Bounding T to Parcelable lets rememberSaveable keep the selected item across configuration
    // changes.
    val currentBottomSheet = rememberSaveable { mutableStateOf<T?>(null) }
    // Drop the shown item once the sheet is hidden
    if (!state.isVisible) currentBottomSheet.value = null

    val closeSheet: () -> Unit = {
        coroutineScope.launch {
            state.hide()
        }
    }
    val openSheet: (T) -> Unit = {
        coroutineScope.launch {
            currentBottomSheet.value = it
            // The item is set before show() so the sheet already has content to draw as it opens.
            state.show()
        }
    }
    // Back presses are taken only while the sheet is visible; otherwise they fall through to other
    // handlers.
    BackHandler(state.isVisible) { closeSheet() }

    ModalBottomSheetLayout(
        sheetContent = {
            currentBottomSheet.value?.let {
                // With no item set, a 1.dp Spacer gives the sheet something to measure.
                sheetContent(it, closeSheet)
            } ?: Spacer(modifier = Modifier
                .size(1.dp)
            )
        },
        modifier = modifier,
        sheetState = state,
        content = {
            Box(
                modifier = Modifier.padding(
                    horizontal = 0.dp,
                    vertical = 0.dp
                )
            ) {
                content(openSheet)
            }
        }
    )
}
