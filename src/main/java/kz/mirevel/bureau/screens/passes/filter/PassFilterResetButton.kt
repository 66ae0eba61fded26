/*
 * Top-bar text action that follows the same steps as the apply button in PassFilterBoxContent, in
 * the same order, but writes empty lists and null dates into the shared PassFilter.
 */
package kz.mirevel.bureau.screens.passes.filter

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import kz.mirevel.bureau.R
import kz.mirevel.bureau.ext.myClickable
import kz.mirevel.bureau.screens.NavigationTags
import kz.mirevel.bureau.screens.passes.PassFilter

// Top bar action: clears every pass filter and asks the previous screen to reload
internal class PassFilterResetButton(
    private val navController: NavController
) {

    @Composable
    operator fun invoke(rowScope: RowScope) {
        Text(
            text = stringResource(id = R.string.reset),
            modifier = Modifier
                .myClickable {
                    // Only the shared PassFilter is cleared; the filter screen's own form state is
                    // left as it is, since the screen closes right afterwards.
                    PassFilter.cabinets = emptyList()
                    PassFilter.lifeTypes = emptyList()
                    PassFilter.statuses = emptyList()
                    PassFilter.startDate = null
                    PassFilter.endDate = null
                    PassFilter.makeChanged()
                    // The flag is written before navigateUp, while the pass list is still the
                    // previous entry; with no previous entry it is skipped and the pop still
                    // happens.
                    navController.previousBackStackEntry
                        ?.savedStateHandle
                        ?.set(NavigationTags.STATE_RELOAD_PASS, true)
                    navController.navigateUp()
                }
                .padding(16.dp),
            color = MaterialTheme.colors.primary,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
