/*
 * Shows a bottom sheet whose contents depend on a payload of type T. The content gets an openSheet
 * callback that stores the payload and expands the sheet. sheetContent gets that payload plus a
 * callback that collapses the sheet. Scaffold state and payload are remembered across
 * recompositions, and the payload is cleared whenever the sheet is collapsed.
 */
package kz.mirevel.bureau.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.BottomSheetScaffold
import androidx.compose.material.rememberBottomSheetScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

@Composable
fun <T> InterceptorBottomSheet(
    sheetContent: @Composable (T, () -> Unit) -> Unit,
    content: @Composable (PaddingValues, openSheet: (T) -> Unit) -> Unit
) {
    val coroutine = rememberCoroutineScope()
    val state = rememberBottomSheetScaffoldState()
    val sheetData = remember { mutableStateOf<T?>(null) }

    // Drop the current sheet payload once the sheet is collapsed
    if (state.bottomSheetState.isCollapsed) {
        // This runs during composition, so any recomposition while collapsed drops the payload and
        // the sheet falls back to the 1dp Spacer placeholder.
        sheetData.value = null
    }

    BottomSheetScaffold(
        scaffoldState = state,
        sheetContent = {
            sheetData.value?.let {
                sheetContent(it) {
                    // collapse suspends, so it runs in the remembered scope rather than directly
                    // inside the close callback.
                    coroutine.launch {  state.bottomSheetState.collapse()}
                }
            } ?:  Spacer(Modifier.size(1.dp))

        },
        sheetPeekHeight = 0.dp,

    ) { paddings ->
        Box(modifier = Modifier.padding(paddings), contentAlignment = Alignment.TopStart) {
            content(paddings) {
                coroutine.launch {
                    // The payload is stored before expand so the sheet already has content to draw
                    // while it animates open.
                    sheetData.value = it
                    state.bottomSheetState.expand()
                }
            }
        }
    }
}
